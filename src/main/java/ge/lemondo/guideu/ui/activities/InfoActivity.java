/*
 * Explains the discount card and offers two ways back to MainActivity: one that opens its map of
 * sale points, and one that opens its card tab, going through LoginActivity first when no user is
 * signed in. Both ways reuse an existing MainActivity and close this screen. A sign-in started
 * here comes back through onActivityResult.
 */
package ge.lemondo.guideu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

/**
 * What the discount card is, with the ways to go on: the map of the places that sell it, or, for
 * a card already at hand, signing in and the card tab.
 */
public class InfoActivity extends BaseActivity {

    private Button btnWhereToGet, btnHaveCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        UIUtils.showActionBar(InfoActivity.this, getSupportActionBar(), getString(R.string.text_get_discount_card), null, null, null, false);
        LMDApplication.getInstance().trackScreenView(Constants.ScreenNames.CARD_INFO_SCREEN);

        initAll();
    }

    @Override
    void initProperties() {
        btnWhereToGet = (Button) findViewById(R.id.btn_info_where_to_get);
        btnHaveCard = (Button) findViewById(R.id.btn_info_have_card);

        // Runs after both buttons are looked up, since it sets their typefaces.
        setTypefaces();
    }

    @Override
    void setListeners() {
        btnWhereToGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(InfoActivity.this, R.anim.click_fade_animation));
                // MainActivity, below this screen, switches its map to the sale points.
                Intent intent = new Intent(InfoActivity.this, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP removes the screens above an existing
                // MainActivity and hands it this intent instead of starting a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(MainActivity.EXTRA_SHOW_WHERE_TO_GET_CARD, true);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
            }
        });

        btnHaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(InfoActivity.this, R.anim.click_fade_animation));
                // A card is added on the card tab, which needs a signed-in user.
                if (Utils.getValue(Constants.ConstStrings.USER_LOG_IN_STRIING, false)) {
                    openCardTab();
                } else {
                    // The flag defaults to false when it was never stored, so a first-time user
                    // always goes through sign-in. The request code matches the check in
                    // onActivityResult.
                    startActivityForResult(new Intent(InfoActivity.this, LoginActivity.class),
                            Constants.ConstValues.LOGIN_ACTIVITY_REQUEST_CODE);
                    overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a sign-in that returned RESULT_OK moves on; backing out of LoginActivity leaves the
        // user on this screen.
        if (requestCode == Constants.ConstValues.LOGIN_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            openCardTab();
        }
    }

    /**
     * Serves both the signed-in path and the return from LoginActivity. It uses the same task
     * flags as the map button, so an existing MainActivity switches to TAB_CARD.
     */
    private void openCardTab() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.EXTRA_SELECT_TAB, MainActivity.TAB_CARD);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }

    public void setTypefaces() {
        // Georgian ("ka") uses its own bold face; every other language uses the semi-bold one.
        if (UIUtils.getLangString().equals("ka")) {
            btnWhereToGet.setTypeface(UIUtils.fontBoldGeorgian);
            btnHaveCard.setTypeface(UIUtils.fontBoldGeorgian);
        } else {
            btnWhereToGet.setTypeface(UIUtils.fontSemiBold);
            btnHaveCard.setTypeface(UIUtils.fontSemiBold);
        }
    }

    @Override
    public void goBack(View view) {
        // Goes through onBackPressed so both back paths play the same slide-out animation.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }
}
