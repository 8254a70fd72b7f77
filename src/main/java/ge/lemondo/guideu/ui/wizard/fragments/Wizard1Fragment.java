/*
 * Shows the welcome page with a language picker. On view creation it looks up the current language
 * code in the code array and, if found, applies that language at once. Tapping the language text
 * opens a single-choice dialog, and its OK button applies the chosen code. Applying a language
 * saves the locale preference, updates the activity's locale and broadcasts
 * LANGUAGE_CHANGED_ACTION, which WizardActivity and Wizard2Fragment listen for to reload their
 * labels. It then resets this page's own texts. As the pager scrolls, the page moves its views at
 * two speeds, and it has no entrance animation.
 */
package ge.lemondo.guideu.ui.wizard.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.helpers.UIUtils;

/**
 * android.app.Fragment subclass.
 * Use the {@link Wizard1Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Wizard1Fragment extends Fragment implements PageTransformerListener {

    private ImageView logoImageView;
    private TextView welcomeLabel;
    private TextView chooseLanguageLabel;
    private TextView languageTextView;
    /**
     * Parallel with langCodeArray: entry i is the display name for code i. The dialog lists the
     * same display array, so a dialog row index is also a code index.
     */
    private String[] langArray;
    private String[] langCodeArray;
    /**
     * Index into both arrays of the language now applied, and the row preselected in the dialog.
     * Stays 0 if the current code is never found.
     */
    private int currentPosition;

    public static Wizard1Fragment newInstance() {
        return new Wizard1Fragment();
    }

    /**
     * position must be a valid index into langArray. The preference write, locale update and
     * broadcast all run before the labels are reset, so the labels are read after the locale call.
     */
    private void setLocal(String lang, int position) {
        Utils.savePreference("locale", lang);
        UIUtils.setLocale(getActivity());

        // notify listeners about the language change
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LANGUAGE_CHANGED_ACTION"));

        chooseLanguageLabel.setText(R.string.text_choose_language);
        welcomeLabel.setText(R.string.text_welcome);
        languageTextView.setText(langArray[position]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View resView = inflater.inflate(R.layout.fragment_wizard_1, container, false);
        logoImageView = (ImageView) resView.findViewById(R.id.iv_logo);
        chooseLanguageLabel = (TextView) resView.findViewById(R.id.text_choose_language_label);
        welcomeLabel = (TextView) resView.findViewById(R.id.text_weloome_label);
        languageTextView = (TextView) resView.findViewById(R.id.text_language);

        langArray = getResources().getStringArray(R.array.array_languages);
        langCodeArray = getResources().getStringArray(R.array.array_languages_code);

        String currentLang = UIUtils.getLangString();
        // select the current language
        int index = 0;
        // The first matching code wins. On a match the language is applied on every view creation,
        // so the broadcast is sent again each time this page's view is rebuilt. With no match
        // nothing is applied and languageTextView keeps the text the layout gave it.
        for (String lang : langCodeArray) {
            if (currentLang.equals(lang)) {
                currentPosition = index;
                setLocal(lang, index);
                break;
            }
            index++;
        }


        languageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity()).setTitle(R.string.select_language).setSingleChoiceItems(
                        R.array.array_languages,
                        currentPosition,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The list keeps the choice; it is taken and the locale applied
                                // only when OK is pressed.
                            }
                        })
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The preselected row counts as checked, so pressing OK
                                        // without touching the list applies the current language
                                        // again.
                                        currentPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                        setLocal(langCodeArray[currentPosition], currentPosition);
                                        dialog.dismiss();

                                    }
                                }).create();
                alertDialog.show();
            }
        });


        return resView;
    }

    @Override
    public void transform(int pageWidth, float positionOffset) {
        // Offsets outside -1..1 are ignored. Welcome and logo move by pageWidth/1.5 per unit of
        // offset, and the language views by pageWidth/0.85. For example, pageWidth 300 at offset 0.5
        // gives 100 and about 176.
        if (positionOffset <= 1 && positionOffset >= -1) {
            // move welcome and logo slower than the language views
            welcomeLabel.setTranslationX((pageWidth / 1.5F) * positionOffset);
            logoImageView.setTranslationX((pageWidth / 1.5F) * positionOffset);

            languageTextView.setTranslationX((pageWidth / 0.85F) * positionOffset);
            chooseLanguageLabel.setTranslationX((pageWidth / 0.85F) * positionOffset);
        }

    }

    /**
     * Empty because this page has no entrance animation, but the activity calls it whenever this
     * page is selected.
     */
    @Override
    public void transformDone() {

    }


}
