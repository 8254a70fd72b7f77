/*
 * Shows the about screen with a title bar, records a screen view, and fills a text view with the
 * installed package's version name and code. Views are bound through the base class's initAll
 * before the version lookup writes into them.
 */
package ge.lemondo.guideu.ui.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.UIUtils;

public class AboutUsActivity extends BaseActivity {

    private CustomTextView txtAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        UIUtils.showActionBar(AboutUsActivity.this, getSupportActionBar(), getString(R.string.about_us), null, null, null, false);
        LMDApplication.getInstance().trackScreenView("About Us");

        initAll();

        // Reads this app's own package info with no extra flags. With versionName "1.4" and
        // versionCode 7, the label becomes the localized version word followed by " 1.4 (7)". If
        // the lookup fails, the label keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            txtAppVersion.setText(getString(R.string.version) + " " + versionName + " (" + versionCode + ")" );
        } catch (PackageManager.NameNotFoundException e) {
           return;
        }
    }

    @Override
    void initProperties() {
         txtAppVersion = (CustomTextView) findViewById(R.id.txt_about_app_version);
    }

    @Override
    void setListeners() {

    }

    @Override
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }
}
