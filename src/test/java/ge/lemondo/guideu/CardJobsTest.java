/*
 * Robolectric tests of the card tab, sign-in, adding and removing cards, password-reset links, and
 * how tokens are handled, all run against the TestSupport backend replacement with its demo
 * account. startMain builds MainActivity and keeps both its controller and the activity in fields,
 * so a test must call it before using main, cardPager or waitForCards, and it can then pause,
 * restart or send new intents to that same instance. signIn drives a LoginActivity and waits until
 * it either finishes or shows an error, so callers tell the two outcomes apart with isFinishing.
 * Results from activities started for a result are fed back to main by hand through the shadow's
 * receiveResult.
 */
package ge.lemondo.guideu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.AddCardActivity;
import ge.lemondo.guideu.ui.activities.ChangePasswordActivity;
import ge.lemondo.guideu.ui.activities.InfoActivity;
import ge.lemondo.guideu.ui.activities.LoginActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.fragments.CardFragment;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.PagerContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * Each test gets the backend replacement; some tests stop its server or expire its access
     * tokens to exercise failures.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    /**
     * These are null until startMain runs, and they are replaced on each call; tests drive the
     * lifecycle through the controller.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The first-run flag is saved before the activity is built, so the first screen the activity
     * shows depends on it.
     */
    private MainActivity startMain() {
        Utils.savePreference("firstRun", false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
     */
    private boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The card pager sits inside a PagerContainer, so it is reached through that container rather
     * than by its own id.
     */
    private ViewPager cardPager() {
        return ((PagerContainer) main.findViewById(R.id.pager_container)).getViewPager();
    }

    /** Fills and sends the sign-in form; the screen once its answer arrived. */
    private LoginActivity signIn(Intent intent, String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // The sign-in answer arrives asynchronously; the wait ends on either outcome, so a wrong
        // password returns here instead of timing out.
        login.findViewById(R.id.btn_login_sign_in).performClick();
        TestSupport.waitFor(() -> login.isFinishing() || shown(login, R.id.txt_login_error));
        return login;
    }

    private void signInDemo() throws Exception {
        assertTrue(signIn(new Intent(), "demo@example.com", "demo1234").isFinishing());
    }

    /**
     * Both conditions are needed: the pager can still hold an old count before the card layout
     * becomes visible, or the reverse.
     */
    private void waitForCards(final int count) throws Exception {
        TestSupport.waitFor(() -> shown(main, R.id.layout_card) && cardPager().getAdapter().getCount() == count);
    }

    @Test
    public void signInFromCardTabShowsTheCards() throws Exception {
        startMain();
        // While signed out, the no-card button reads "Sign in" and starts LoginActivity for a
        // result with request code 101.
        assertEquals("Sign in", text(main, R.id.btn_no_card_add_new));
        main.findViewById(R.id.btn_no_card_add_new).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        // Main is paused and stopped while the login screen is in front, and the result is
        // delivered before restart and resume, matching the real lifecycle order.
        controller.pause().stop();

        LoginActivity login = signIn(started.intent, "demo@example.com", "demo1234");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        controller.restart().resume();

        // Waits for the two demo cards and checks that main has switched to the card tab.
        waitForCards(2);
        assertEquals(MainActivity.TAB_CARD, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
        // The first card shows 100.0 total, 64.5 remaining and 35.5 spent (100.0 − 64.5).
        assertEquals("100.0", text(main, R.id.card_view_total_price_value));
        assertEquals("64.5", text(main, R.id.card_view_remaining_value));
        assertEquals("35.5", text(main, R.id.card_view_spent_value));
        assertEquals("31/12/2030", text(main, R.id.card_view_expire_date));
        ProgressBar progress = (ProgressBar) main.findViewById(R.id.card_limit_progress_bar);
        // On a 0–100 bar, 35.5 spent of 100.0 shows as 35, so the fraction is dropped rather than
        // rounded up.
        assertEquals(100, progress.getMax());
        assertEquals(35, progress.getProgress());
        // An active card shows no delete button.
        assertFalse(shown(main, R.id.card_view_delete_card));
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        // An empty password is refused locally with the missing-field message, and the screen
        // stays open.
        LoginActivity empty = signIn(new Intent(), "demo@example.com", "");
        assertFalse(empty.isFinishing());
        assertEquals("Please enter your e-mail and password.", text(empty, R.id.txt_login_error));

        LoginActivity wrong = signIn(new Intent(), "demo@example.com", "nina5678");
        assertFalse(wrong.isFinishing());
        assertEquals("Wrong e-mail or password.", text(wrong, R.id.txt_login_error));
        // After a failed sign-in, the signed-in flag is still false.
        assertFalse(Utils.getValue(Constants.ConstStrings.USER_LOG_IN_STRIING, false));
    }

    @Test
    public void expiredCardIsGreyedAndCanBeRemoved() throws Exception {
        signInDemo();
        startMain();
        waitForCards(2);
        // The second card is the expired one: its total is drawn in the inactive grey, it shows
        // the 31/01/2024 expiry, and only it offers delete.
        cardPager().setCurrentItem(1);
        assertEquals(main.getResources().getColor(R.color.font_gray_inactive),
                ((TextView) main.findViewById(R.id.card_view_total_price_value)).getCurrentTextColor());
        assertEquals("31/01/2024", text(main, R.id.card_view_expire_date));
        assertTrue(shown(main, R.id.card_view_delete_card));

        // Deleting it leaves one card, and the pager falls back to the 2030 card, which has no
        // delete button.
        main.findViewById(R.id.card_view_delete_card).performClick();
        waitForCards(1);
        assertEquals("31/12/2030", text(main, R.id.card_view_expire_date));
        assertFalse(shown(main, R.id.card_view_delete_card));
    }

    @Test
    public void cardAnswersArrivingAfterTheTabLeftAreDropped() throws Exception {
        signInDemo();
        startMain();
        waitForCards(2);
        cardPager().setCurrentItem(1);
        View addButton = main.findViewById(R.id.btn_no_card_add_new);
        View deleteButton = main.findViewById(R.id.card_view_delete_card);
        // Keeps the last CardFragment found, in case more than one is attached.
        Fragment card = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof CardFragment) {
                card = f;
            }
        }
        // A reload, then a delete that fails, both answered once the tab has gone.
        card.onActivityResult(0, Activity.RESULT_OK, null);
        // The fragment is removed synchronously, right after its reload request, so that request
        // is answered with no fragment attached.
        main.getFragmentManager().beginTransaction().remove(card).commitNow();
        // The add button becoming enabled again marks that the reload answer has been handled.
        TestSupport.waitFor(addButton::isEnabled);
        // With the server stopped, the delete click on the detached card view fails; the test then
        // waits a full second so that failure is delivered too.
        backend.server.stop();
        deleteButton.performClick();
        final long end = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // The activity must still be running after both late answers.
        assertFalse(main.isFinishing());
    }

    @Test
    public void addCardActivatesTheNumberAndReloadsTheTab() throws Exception {
        signInDemo();
        startMain();
        waitForCards(2);
        // The get-new button starts AddCardActivity for a result from the card view.
        main.findViewById(R.id.card_view_get_new_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), started.intent.getComponent().getClassName());

        final AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.txt_card_number)).setText("1188111001234567");
        add.findViewById(R.id.add_card_button).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This card has already been activated.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.txt_card_number)).setText("1188111009990001");
        add.findViewById(R.id.add_card_button).performClick();
        TestSupport.waitFor(() -> add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitForCards(3);
    }

    @Test
    public void exploreBannerOpensInfoAndWhereToGetOneShowsTheMapCardMode() throws Exception {
        startMain();
        final RecyclerView hotSales = (RecyclerView) main.findViewById(R.id.recycler_hot_sales);
        // Position 0 of the hot-sales strip is the banner; the wait makes sure it has been bound
        // before it is clicked.
        TestSupport.waitFor(() -> hotSales.getAdapter().getItemCount() > 1
                && hotSales.findViewHolderForAdapterPosition(0) != null);
        hotSales.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent infoIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), infoIntent.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, infoIntent).setup().get();
        // Where-to-get finishes the info screen and starts an intent back to main, which is
        // delivered with newIntent on the existing instance.
        info.findViewById(R.id.btn_info_where_to_get).performClick();
        Intent back = shadowOf(info).getNextStartedActivity();
        assertTrue(info.isFinishing());
        controller.newIntent(back);
        // Main switches to the map tab and shows the where-to-get-a-card panel.
        assertEquals(MainActivity.TAB_MAP, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
        assertTrue(shown(main, R.id.layout_where_to_get_card));
    }

    @Test
    public void cardTabWhereToGetOneShowsTheMapCardMode() throws Exception {
        startMain();
        main.findViewById(R.id.btn_where_to_get_one).performClick();
        assertEquals(MainActivity.TAB_MAP, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
        assertTrue(shown(main, R.id.layout_where_to_get_card));
    }

    @Test
    public void resetLinkSetsANewPasswordShownToTheUserAndReportsABadLink() throws Exception {
        // A wrong reset code produces the invalid-link message on ChangePasswordActivity.
        Intent bad = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://tours.example/reset-password?userId=1001&code=WRONG"));
        ChangePasswordActivity refused = Robolectric.buildActivity(ChangePasswordActivity.class, bad).setup().get();
        TestSupport.waitFor(() -> text(refused, R.id.change_password_info).startsWith("The password reset link is invalid"));

        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://tours.example/reset-password?userId=1001&code=R1001-7Q4K"));
        ChangePasswordActivity reset = Robolectric.buildActivity(ChangePasswordActivity.class, link).setup().get();
        String prefix = "Your password has been reset. Sign in with your new password: ";
        TestSupport.waitFor(() -> text(reset, R.id.change_password_info).startsWith(prefix));
        // The new password is everything in the info text after the prefix.
        String password = text(reset, R.id.change_password_info).substring(prefix.length());
        // The shown password differs from the literal 111111, and signing in with that literal is
        // refused.
        assertFalse(password.equals("111111"));
        assertFalse(signIn(new Intent(), "demo@example.com", "111111").isFinishing());
        // Signing in with the shown password succeeds and sets the signed-in flag.
        assertTrue(signIn(new Intent(), "demo@example.com", password).isFinishing());
        assertTrue(Utils.getValue(Constants.ConstStrings.USER_LOG_IN_STRIING, false));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCardsRetried() throws Exception {
        signInDemo();
        String oldToken = Utils.getValue(Constants.ConstStrings.USER_ACCESS_TOKEN, "");
        // Access tokens are expired before main starts, so loading the cards first needs a
        // refresh; if the cards load and the stored token has changed, the refresh happened.
        backend.server.expireAccessTokens();
        startMain();
        waitForCards(2);
        assertFalse(oldToken.equals(Utils.getValue(Constants.ConstStrings.USER_ACCESS_TOKEN, "")));
    }

    @Test
    public void unreachableServerKeepsTheUserSignedIn() throws Exception {
        signInDemo();
        backend.server.stop();
        startMain();
        // With no server, the enabled button marks that the card load has given up; the user stays
        // signed in and sees "Add card" on the no-card layout.
        TestSupport.waitFor(() -> main.findViewById(R.id.btn_no_card_add_new).isEnabled());
        assertTrue(Utils.getValue(Constants.ConstStrings.USER_LOG_IN_STRIING, false));
        assertEquals("Add card", text(main, R.id.btn_no_card_add_new));
        assertTrue(shown(main, R.id.layout_no_card));
    }

    @Test
    public void refusedRefreshSignsOut() throws Exception {
        signInDemo();
        // HAVE_CARD is set to true beforehand so that the test shows sign-out clearing it.
        Constants.ConstValues.HAVE_CARD = true;
        // The backend does not know this refresh token, so once the expired access token forces a
        // refresh, the refresh is refused.
        Utils.savePreference(Constants.ConstStrings.USER_REFRESH_TOKEN, "unknown");
        backend.server.expireAccessTokens();
        startMain();
        TestSupport.waitFor(() -> "Sign in".equals(text(main, R.id.btn_no_card_add_new)));
        // The defaults passed here (true, and "x") are the opposite of the expected values, so a
        // removed key would fail these assertions just like a wrong stored value.
        assertFalse(Utils.getValue(Constants.ConstStrings.USER_LOG_IN_STRIING, true));
        assertEquals("", Utils.getValue(Constants.ConstStrings.USER_ACCESS_TOKEN, "x"));
        assertFalse(Constants.ConstValues.HAVE_CARD);
        assertTrue(shown(main, R.id.layout_no_card));
        assertFalse(shown(main, R.id.layout_card));
    }
}
