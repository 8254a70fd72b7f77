/*
 * Chooses a text view's typeface once, at construction, using the same tag-to-font mapping as
 * CustomButton. Tags 1, 2 and 3 select bold, normal and caps styles, and other numbers default to
 * normal. Georgian ("ka") maps each style to a Georgian font, while every other language uses the
 * Latin set. Changing the language later does not restyle existing views.
 */
package ge.lemondo.guideu.ui.common.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ge.lemondo.guideu.ui.helpers.UIUtils;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * No tag means the default typeface stays. A non-numeric tag throws NumberFormatException
     * while the view is being built.
     */
    public void init() {
        // The numeric tag selects the font style; Georgian uses its own fonts
        if(getTag() != null) {
            switch (Integer.parseInt(getTag().toString())) {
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
                // Tag "3" yields fontCapsGeorgian for "ka" and fontMedium otherwise.
                case 3:
                    if (UIUtils.getLangString().equals("ka")) {
                        this.setTypeface(UIUtils.fontCapsGeorgian);
                    } else {
                        this.setTypeface(UIUtils.fontMedium);
                    }
                    break;
                // Any other number behaves like tag 2.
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
