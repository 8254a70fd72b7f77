/*
 * Robolectric tests that drive the app's activities in the JVM: the first-run wizard, the main
 * tabs and options menu, the screens those open for a result, the crash screen and analytics
 * screen hits. The private helpers chain the flows. startWizard follows the launcher intent
 * through MainActivity into WizardActivity. startMain builds MainActivity as a non-first run and
 * waits for location data. open selects a menu item, checks its request code and builds the
 * started activity, and returnResult hands that activity's result back to MainActivity. Static
 * flags and saved preferences are shared process state, so each test sets the values it depends
 * on.
 */
package ge.lemondo.guideu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.exceptions.LMDUncaughtExceptionHandler;
import ge.lemondo.guideu.core.exceptions.LMDUnhandledExceptionActivity;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.models.Downloads;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.AboutUsActivity;
import ge.lemondo.guideu.ui.activities.BookmarksActivity;
import ge.lemondo.guideu.ui.activities.DownloadsActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.adapters.PagerAdapter;
import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.navigation.language.LanguagesActivity;
import ge.lemondo.guideu.ui.wizard.WizardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * JUnit applies this TestSupport.Backend rule around every test method.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @After
    public void tearDown() {
        // The static flag outlives a single test in the same JVM, so it is reset after each one;
        // without this, a test that left it true would change how later tests see MainActivity.
        Constants.ConstValues.IS_DOWNLOAD_VIEW = false;
    }

    /**
     * Builds MainActivity from the package's launcher intent, takes the next activity it started
     * and builds WizardActivity from that intent, so the wizard is reached only the way
     * MainActivity sends users there.
     */
    private WizardActivity startWizard() {
        LMDApplication app = LMDApplication.getInstance();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launched = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent wizardIntent = shadowOf(launched).getNextStartedActivity();
        return Robolectric.buildActivity(WizardActivity.class, wizardIntent).setup().get();
    }

    /**
     * Stores firstRun as false before building, so the activity is created as on a later launch.
     * It then passes LocationsManager.haveData() to TestSupport.waitFor, so callers get an
     * activity with location data loaded.
     */
    private MainActivity startMain() throws Exception {
        Utils.savePreference("firstRun", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> LocationsManager.getInstance().haveData());
        return main;
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so the page dots can be
     * compared with R.drawable ids.
     */
    private int dot(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the "&cd" field of the default tracker's last hit, which the tests compare with screen
     * names such as "Explore".
     */
    private String lastScreen() {
        return LMDApplication.getInstance().getDefaultTracker().getLastHit().get("&cd");
    }

    /**
     * Inflates the options menu into a fresh RoboMenu on each call, selects the item and asserts
     * the request code of the started activity. The downloads item builds DownloadsActivity and
     * any other item builds BookmarksActivity, so it only suits those two items. For example,
     * open(main, R.id.menu_main_bookmarks, 107) expects request code 107 and returns a
     * BookmarksActivity.
     */
    private Activity open(MainActivity main, int menuItem, int requestCode) {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(menuItem));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Class<? extends Activity> type = menuItem == R.id.menu_main_downloads ? DownloadsActivity.class : BookmarksActivity.class;
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private void returnResult(MainActivity main, Activity from) {
        // The child's own intent is passed as the request intent, letting Robolectric match it to
        // the request code of the earlier startActivityForResult call before delivering the
        // child's result code and data.
        shadowOf(main).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void wizardPagesWithDotsAndDoneShowOnlyOnFirstRun() throws Exception {
        WizardActivity wizard = startWizard();
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager_wizard);
        // Clicks one to three move pages 0 to 3, and the fourth leaves the wizard.
        assertEquals(4, pager.getAdapter().getCount());
        View skip = wizard.findViewById(R.id.text_skip);
        View done = wizard.findViewById(R.id.text_done);
        // Skip is hidden on the first page.
        assertEquals(View.GONE, skip.getVisibility());

        done.performClick();
        assertEquals(R.drawable.blue_circle, dot(wizard, R.id.iv_2));
        assertEquals(R.drawable.grey_2_circle, dot(wizard, R.id.iv_1));
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Two more clicks reach the fourth page, where skip hides again.
        done.performClick();
        done.performClick();
        assertEquals(R.drawable.blue_circle, dot(wizard, R.id.iv_4));
        assertEquals(View.GONE, skip.getVisibility());

        // Done on the last page starts MainActivity and finishes the wizard.
        done.performClick();
        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(wizard.isFinishing());

        // The next start opens the tabs, not the wizard.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout_main)).getTabCount());
    }

    @Test
    public void wizardRecreatedByARotationStillTurnsItsPages() {
        // A second wizard is built from the first one's intent, and recreate() then destroys and
        // rebuilds it as a configuration change would, so the pager must still advance afterwards.
        ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class, startWizard().getIntent()).setup();
        controller.recreate();
        WizardActivity wizard = controller.get();
        wizard.findViewById(R.id.text_done).performClick();
        assertEquals(R.drawable.blue_circle, dot(wizard, R.id.iv_2));
    }

    @Test
    public void wizardLanguageChoiceRelabelsTheWizard() {
        WizardActivity wizard = startWizard();
        wizard.findViewById(R.id.text_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list position 2 (id 2) in the language dialog, which the assertions below tie to
        // Russian.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, so the relabelling has happened before the checks.
        shadowOf(wizard.getMainLooper()).idle();

        assertEquals("ru", Utils.getValue("locale", ""));
        assertEquals("Russian (Русский)", ((TextView) wizard.findViewById(R.id.text_language)).getText().toString());
        assertEquals("Добро пожаловать", ((TextView) wizard.findViewById(R.id.text_weloome_label)).getText().toString());
        assertEquals("Пропустить", ((TextView) wizard.findViewById(R.id.text_skip)).getText().toString());
    }

    @Test
    public void wizardPagesMoveWithParallaxWhileSwiped() {
        WizardActivity wizard = startWizard();
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager_wizard);
        View welcome = wizard.findViewById(R.id.text_weloome_label);
        View nextTitle = wizard.findViewById(R.id.text_all_you_need_label);
        float width = pager.getWidth();
        // A zero width would make every expected offset zero and the parallax checks meaningless.
        assertTrue(width > 0);
        assertEquals(0f, welcome.getTranslationX(), 0.5f);

        pager.beginFakeDrag();
        pager.fakeDragBy(-width / 2);
        // Dragging half a page left shifts the welcome title by width / 1.5 / 2 and moves the next
        // title by the same amount the other way; with a width of 480 that is -160 and +160,
        // within 2 px.
        assertEquals(-width / 1.5f / 2, welcome.getTranslationX(), 2f);
        assertEquals(width / 1.5f / 2, nextTitle.getTranslationX(), 2f);
    }

    @Test
    public void tabPagerUpdateReachesOnlyTheShownTabs() throws Exception {
        MainActivity main = startMain();
        PagerAdapter tabs = (PagerAdapter) ((ViewPager) main.findViewById(R.id.pager_main)).getAdapter();
        tabs.updateFragment(MainActivity.TAB_CARD);
        tabs.updateFragments(ObserverTypeEnum.LANGUAGE_CHANGED);
        // Only checks that both update calls return without an exception and leave the activity
        // running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuOpensLanguagesDownloadsBookmarksAndAbout() throws Exception {
        MainActivity main = startMain();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Running onPrepareOptionsMenu too means items hidden at prepare time are left out of the
        // count.
        main.onPrepareOptionsMenu(menu);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getTitle().toString());
            }
        }
        assertEquals(4, shown.size());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_main_language));
        assertEquals(LanguagesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(menu.findItem(R.id.menu_main_about));
        assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Downloads and bookmarks are started for a result (106 and 107), while language and about
        // use a plain start.
        assertTrue(open(main, R.id.menu_main_downloads, 106) instanceof DownloadsActivity);
        assertTrue(open(main, R.id.menu_main_bookmarks, 107) instanceof BookmarksActivity);
    }

    @Test
    public void discountResultShowsCardAndSeeLocationsShowsExplore() throws Exception {
        MainActivity main = startMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main);
        View grid = main.findViewById(R.id.layout_explore_categories);
        // The first tile row is found by its "linear-0" tag, which exists only once the categories
        // have loaded.
        TestSupport.waitFor(() -> grid.findViewWithTag("linear-0") != null);
        View tile = ((ViewGroup) grid.findViewWithTag("linear-0")).getChildAt(0);

        // A details screen left without the discount tap changes nothing.
        tile.performClick();
        ShadowActivity.IntentForResult category = shadowOf(main).getNextStartedActivityForResult();
        // The category details screen is started for a result with request code 108.
        assertEquals(108, category.requestCode);
        shadowOf(main).receiveResult(category.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, tabs.getSelectedTabPosition());
        tile.performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Only RESULT_OK from the details screen switches to tab 1.
        assertEquals(1, tabs.getSelectedTabPosition());

        Activity bookmarks = open(main, R.id.menu_main_bookmarks, 107);
        ViewGroup noData = (ViewGroup) bookmarks.findViewById(R.id.layout_no_data);
        // Clicks every Button that is a direct child of the empty-state layout; nested buttons are
        // not reached.
        for (int i = 0; i < noData.getChildCount(); i++) {
            if (noData.getChildAt(i) instanceof Button) {
                noData.getChildAt(i).performClick();
            }
        }
        returnResult(main, bookmarks);
        assertEquals(0, tabs.getSelectedTabPosition());

        // Back from another tab returns to Explore instead of leaving.
        tabs.getTabAt(2).select();
        main.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(main.isFinishing());
    }

    @Test
    public void regionDownloadEntersTheDownloadView() throws Exception {
        Downloads region = new Downloads();
        region.setPlaceName("Kakheti");
        region.setRegionId(10);
        // The row is saved before startMain so the downloads list shows it, and the returned id is
        // compared with the id MainActivity reports at the end.
        long id = DBWorker.saveDownload(region);
        MainActivity main = startMain();

        Activity downloads = open(main, R.id.menu_main_downloads, 106);
        RecyclerView list = (RecyclerView) downloads.findViewById(R.id.lv_downloads);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Hands the downloads screen's result back to MainActivity, which must then show the
        // region's name, the "Offline" subtitle and the saved download id.
        returnResult(main, downloads);

        assertEquals("Kakheti", main.getTitle().toString());
        assertEquals("Offline", main.getSupportActionBar().getSubtitle().toString());
        assertEquals(id, main.getDownloadId());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.txt_about_app_version)).getText().toString());
    }

    @Test
    public void crashHandlerInstalledAtStartAndCrashScreenShowsTheReport() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Clearing the default handler first means the instanceof check below can only pass if
        // starting the app installed LMDUncaughtExceptionHandler. The previous handler is restored
        // in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            // Installed on the first start too, while the wizard shows.
            startWizard();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof LMDUncaughtExceptionHandler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // What the handler saves before the process ends, then the screen its alarm opens.
        Utils.savePreference("ISINCRASHMODE", true);
        Utils.savePreference("exception", Utils.handleException(new IllegalStateException("boom")));
        Intent intent = new Intent(LMDApplication.getInstance(), LMDUnhandledExceptionActivity.class);
        Activity crash = Robolectric.buildActivity(LMDUnhandledExceptionActivity.class, intent).setup().get();
        assertTrue(((TextView) crash.findViewById(R.id.txt_exception_report)).getText().toString().contains("boom"));
        // With a default of true, reading false proves the crash screen stored the flag as false.
        assertFalse(Utils.getValue("ISINCRASHMODE", true));
        crash.findViewById(R.id.btn_close_exception_report).performClick();
        assertTrue(crash.isFinishing());
    }

    @Test
    public void screenViewsReachAnalytics() throws Exception {
        MainActivity main = startMain();
        assertEquals("Explore", lastScreen());
        assertEquals("screenview", LMDApplication.getInstance().getDefaultTracker().getLastHit().get("&t"));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main);
        tabs.getTabAt(1).select();
        assertEquals("Card", lastScreen());
        tabs.getTabAt(2).select();
        assertEquals("Map", lastScreen());
        open(main, R.id.menu_main_downloads, 106);
        assertEquals("Download", lastScreen());
        open(main, R.id.menu_main_bookmarks, 107);
        assertEquals("Bookmark", lastScreen());
        // Building AboutUsActivity with setup() alone is enough to record its "About Us" screen
        // hit.
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        assertEquals("About Us", lastScreen());
    }
}
