/*
 * Chooses a button's typeface once, at construction, from its tag and the current language. A tag
 * of 1, 2 or 3 picks a bold, normal or caps style, and any other number falls back to the normal
 * style. Each style has one typeface for "ka" and another for every other language.
 */
package ge.lemondo.guideu.ui.common.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import ge.lemondo.guideu.ui.helpers.UIUtils;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Without a tag the default typeface is kept. The one-argument constructor has no attributes,
     * so it normally leaves the typeface unchanged. A tag that is not an integer throws
     * NumberFormatException during construction.
     */
    public void init() {
        // The numeric tag selects the font style; Georgian uses its own fonts
        if(getTag() != null) {
            switch (Integer.parseInt(getTag().toString())) {
                // For example, tag "1" gives fontBoldGeorgian in Georgian and fontSemiBold
                // otherwise.
                case 1:
                    if (UIUtils.getLangString().equals("ka")) {
                        this.setTypeface(UIUtils.fontBoldGeorgian);
                    } else {
                        this.setTypeface(UIUtils.fontSemiBold);
                    }
                    break;
                case 2:
                    if (UIUtils.getLangString().equals("ka")) {
                        this.setTypeface(UIUtils.fontNormalGeorgian);
                    } else {
                        this.setTypeface(UIUtils.fontLight);
                    }
                    break;
                case 3:
                    if (UIUtils.getLangString().equals("ka")) {
                        this.setTypeface(UIUtils.fontCapsGeorgian);
                    } else {
                        this.setTypeface(UIUtils.fontMedium);
                    }
                    break;
                // Same result as case 2, so tags like "0" or "9" give the normal or light face.
                default:
                    if (UIUtils.getLangString().equals("ka")) {
                        this.setTypeface(UIUtils.fontNormalGeorgian);
                    } else {
                        this.setTypeface(UIUtils.fontLight);
                    }
                    break;
            }
        }
    }

}
