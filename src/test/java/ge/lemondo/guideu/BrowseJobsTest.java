/*
 * Drives MainActivity and the screens it opens under Robolectric, with the Backend rule's server
 * answering the API calls, and checks what each screen shows and hands on. Before each test, setUp
 * writes the first run flag and English locale and empties the LocationsManager singleton's lists,
 * so data comes from a load made during that test. Robolectric does not launch started activities,
 * so each test takes the started intent from the shadow, builds the next activity from it, and
 * returns results with receiveResult. Static helpers wait for loaded data, read visible texts,
 * find a clickable view by its text, list hot sales and set a device position.
 */
package ge.lemondo.guideu;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.LocationsActivity;
import ge.lemondo.guideu.ui.activities.LocationsDetailsActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.activities.RegionActivity;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.childcategories.ChildCategoriesActivity;
import ge.lemondo.guideu.ui.navigation.explore.adapters.HotSalesRecyclerAdapter;
import ge.lemondo.guideu.ui.navigation.language.LanguagesActivity;
import ge.lemondo.guideu.ui.navigation.search.SearchActivity;
import ge.lemondo.guideu.ui.wizard.WizardActivity;
import io.swagger.client.api.LocationApi;
import io.swagger.client.model.GetLocationsAllResponse;

import static ge.lemondo.guideu.ui.helpers.Constants.ConstStrings.REGION_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online browsing jobs through the app's screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Rule run around each test; tests reach its server as backend.server, to stop it, replace it
     * with TestSupport.startBackend(), or read its basePath().
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    /**
     * Application context used to build intents and look up system services such as connectivity
     * and location.
     */
    private final Context app = LMDApplication.getInstance();

    @Before
    public void setUp() {
        // Both preferences are written before any activity is built, because MainActivity and the
        // wizard read them as they start.
        Utils.savePreference("firstRun", false);
        Utils.savePreference("locale", "en");
        // Runs after the locale preference is written, so the English labels asserted below, such
        // as "Sights", are the ones shown.
        UIUtils.setLocale(app);
        // LocationsManager is a singleton that outlives a test; replacing its lists here keeps one
        // test's loaded data from reaching the next.
        LocationsManager.getInstance().setCategories(new ArrayList<>());
        LocationsManager.getInstance().setLocations(new ArrayList<>());
    }

    static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both conditions: checking only haveData could return while a load is still
        // rewriting the lists, and the assertions that follow would read a half-updated state.
        TestSupport.waitFor(() -> LocationsManager.getInstance().haveData() && !LocationsManager.getInstance().getLocationsUpdating());
        return main;
    }

    static List<String> texts(View view) {
        return TestSupport.visibleTexts(view);
    }

    /** The clickable view showing the text (the text view or the tile or row holding it). */
    static View withText(View root, String text) {
        // Matches only a TextView whose whole text equals the given string; a partial match does
        // not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View view = root;
            // The click listener is usually on the tile or row, not on the label, so the loop
            // climbs to the nearest ancestor that has one. If none does, it stops at the top View,
            // whose parent is not a View, and returns that.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Depth-first over children in order, so the first match wins. Null is returned when
        // nothing matches, and callers that click the result directly then fail with a
        // NullPointerException.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> hotSales(MainActivity main) {
        // Reads the adapter rather than the child views, so items scrolled off screen are listed
        // as well.
        HotSalesRecyclerAdapter adapter = (HotSalesRecyclerAdapter) ((RecyclerView) main.findViewById(R.id.recycler_hot_sales)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // An item with regionId -1 is the card banner and becomes "card". Any other item
            // becomes its name, a space and its sale percent, for example "Old Town Supra 20".
            names.add(adapter.getItem(i).getRegionId() == -1 ? "card" : adapter.getItem(i).getLocationName() + " " + adapter.getItem(i).getSalePercent());
        }
        return names;
    }

    /** A known device position, with the permissions the app asks for at start. */
    static void here(double lat, double lng) {
        // Grants fine and coarse location together, so whichever one the app checks is already
        // allowed and no permission prompt blocks the test.
        shadowOf(LMDApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) LMDApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled and given a last known fix; only the GPS provider is set, so
        // code that asks another provider gets nothing from here.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI updates and delivered broadcasts
        // take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getDataFillsExploreGridMoreTileAndHotSales() throws Exception {
        MainActivity main = startMain();
        // Called with two null arguments, the manager returns all 8 locations the backend served.
        assertEquals(8, LocationsManager.getInstance().getLocations(null, null).size());

        View grid = main.findViewById(R.id.layout_explore_categories);
        // Five categories show, followed by a "View more" tile in the sixth place.
        assertEquals(Arrays.asList("Sights", "Food & drink", "Tours", "Places to stay", "Shopping", "View more"), texts(grid));
        // The tile is found by its tag "more". After the click, the sixth place shows the next
        // category, "Nightlife", instead of the tile.
        grid.findViewWithTag("more").performClick();
        assertEquals(Arrays.asList("Sights", "Food & drink", "Tours", "Places to stay", "Shopping", "Nightlife"), texts(grid));

        // Region 1 (Tbilisi): the card banner, then the hot sales by percent.
        assertEquals(Arrays.asList("card", "Old Town Supra 20", "National Museum 10"), hotSales(main));
    }

    @Test
    public void regionChipStoresRegionNamesInEachLanguageAndRefreshes() throws Exception {
        MainActivity main = startMain();
        // The Kakheti chip asks the backend for the region; the chosen id is written only when the
        // answer arrives.
        main.findViewById(R.id.text_hot_dest_kakheti).performClick();
        // The second argument of getValue is the default, 1, which is Tbilisi and the region the
        // other tests start from. The wait ends once the stored id turns into Kakheti's 10.
        TestSupport.waitFor(() -> Utils.getValue(REGION_ID, 1) == 10);

        // The region's name is stored once per language, in three separate preferences, so a later
        // language change can show it without another request.
        assertEquals("Kakheti", Utils.getValue(Constants.ConstStrings.REGION_NAME_EN, ""));
        assertEquals("კახეთი", Utils.getValue(Constants.ConstStrings.REGION_NAME_KA, ""));
        assertEquals("Кахетия", Utils.getValue(Constants.ConstStrings.REGION_NAME_RU, ""));
        assertEquals("Kakheti", main.getRegionName());
        // Hot sales are rebuilt for region 10: the card banner first, then Kakheti's sales,
        // ordered by percent from 15 down to 10.
        assertEquals(Arrays.asList("card", "Hilltop Café 15", "Sighnaghi Town Walls 10"), hotSales(main));
    }

    @Test
    public void regionChipAnswerAfterTheMainScreenClosedIsDropped() throws Exception {
        // The controller is kept so the test can drive MainActivity's lifecycle after the click.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> LocationsManager.getInstance().haveData() && !LocationsManager.getInstance().getLocationsUpdating());
        controller.get().findViewById(R.id.text_hot_dest_kakheti).performClick();
        // The activity is destroyed right after the chip click, while the region request is still
        // out.
        controller.pause().stop().destroy();
        // The pause gives the answer time to come back. idle() then runs anything it posted to the
        // main thread.
        Thread.sleep(1000);
        idle();
        // The stored region is still 1, so the answer that came after the destroy changed nothing.
        assertEquals(1, Utils.getValue(REGION_ID, 1));
    }

    /**
     * Chooses in RegionActivity, opened from the explore tab, the region at a grid position and
     * then an item of its list (0: the whole region), and hands the result to the main screen.
     * Returns the list's items.
     */
    private static List<String> chooseInRegionActivity(MainActivity main, int region, int item) throws Exception {
        // The choose-region control opens RegionActivity for a result; the shadow returns that
        // pending request with its code and intent.
        main.findViewById(R.id.tv_choose_region).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.ConstValues.REGION_ACTIVITY_REQUEST_CODE, started.requestCode);

        RegionActivity regions = Robolectric.buildActivity(RegionActivity.class, started.intent).setup().get();
        GridView grid = (GridView) regions.findViewById(R.id.grid_regions);
        // The grid fills when the regions arrive from the backend, so the test waits until it
        // holds all 3.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
        // Robolectric does not lay out adapter views on its own. Without populateItems, getChildAt
        // would return null and the texts would be empty.
        shadowOf(grid).populateItems();
        assertEquals(Arrays.asList("Tbilisi", "Kakheti", "Imereti"), texts(grid));
        // The grid position is passed as the view, the position and the id together, so the region
        // at that index is the one opened.
        grid.performItemClick(grid.getChildAt(region), region, region);
        // Choosing a region opens an AlertDialog listing "The whole region" and then its cities;
        // the list is populated the same way before it is read.
        ListView places = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(places).populateItems();
        List<String> items = texts(places);
        places.performItemClick(places.getChildAt(item), item, item);
        // Picking an item sets RESULT_OK on RegionActivity. The test does not finish
        // RegionActivity itself; it hands the result to main below.
        assertEquals(Activity.RESULT_OK, shadowOf(regions).getResultCode());

        // Data is null, so MainActivity can only learn the choice from what RegionActivity stored,
        // such as the REGION_ID preference that callers check.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        return items;
    }

    @Test
    public void chooseRegionOrOneOfItsCitiesInRegionActivityAppliesIt() throws Exception {
        MainActivity main = startMain();
        // Grid position 2 is Imereti, and item 0 takes the whole region. The stored id becomes 4,
        // and only one sale remains in the hot sales.
        assertEquals(Arrays.asList("The whole region", "Kutaisi"), chooseInRegionActivity(main, 2, 0));
        assertEquals(4, Utils.getValue(REGION_ID, 1));
        assertEquals("Imereti", main.getTitle().toString());
        assertEquals(Arrays.asList("card", "Riverside Guesthouse 25"), hotSales(main));

        // A city: its own places only, on the explore tab and in a category's list.
        assertEquals(Arrays.asList("The whole region", "Telavi", "Sighnaghi"), chooseInRegionActivity(main, 1, 1));
        // The city's id, 201, goes into the same REGION_ID preference, and only the card banner
        // remains because Telavi has no sales.
        assertEquals(201, Utils.getValue(REGION_ID, 1));
        assertEquals("Telavi", main.getTitle().toString());
        assertEquals(Arrays.asList("card"), hotSales(main));
        // The list screen is opened directly with category id 11 and its display name, as a
        // category tap would open it.
        Intent sights = new Intent(app, LocationsActivity.class).putExtra("CatId", 11).putExtra(Constants.ConstStrings.CATEGORY_NAME, "Historic sites");
        LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, sights).setup().get();
        // Only Alaverdi Monastery, the one Telavi location in that category, is listed, and the
        // adapter holds exactly that 1 item.
        assertEquals(Arrays.asList("Alaverdi Monastery"), texts(list.findViewById(R.id.lits_of_locations)).subList(0, 1));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.lits_of_locations)).getAdapter().getItemCount());
        // The action bar title puts the chosen city on the first line and the category on the
        // second.
        assertEquals("Telavi\nHistoric sites", ((TextView) list.getSupportActionBar().getCustomView().findViewById(R.id.txt_action_bar_title)).getText().toString());
    }

    @Test
    public void noInternetBannerFollowsConnectivityAndTheReturningNetworkLoadsTheData() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the same value can be put back when the network
        // returns.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network and the backend stopped, the load MainActivity starts cannot
        // bring any data.
        backend.server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits only for the update to end; haveData would never become true while the backend is
        // down.
        TestSupport.waitFor(() -> !LocationsManager.getInstance().getLocationsUpdating());
        View banner = main.findViewById(R.id.tv_choose_region).getRootView().findViewById(R.id.layout_no_internet);

        // The banner reacts to the connectivity broadcast, and idle() lets the receiver run before
        // the check.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(texts(banner).contains("No internet connection"));

        // A new server is started and stored in the rule, so the rule's later handling of
        // backend.server applies to this one.
        backend.server = TestSupport.startBackend();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The same broadcast, now with wifi restored, hides the banner. It also starts a load
        // whose categories reach the grid.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        TestSupport.waitFor(() -> texts(main.findViewById(R.id.layout_explore_categories)).contains("Sights"));
    }

    @Test
    public void hotSaleOpensDetailsAndItsDiscountTapShowsTheCardTab() throws Exception {
        MainActivity main = startMain();
        RecyclerView hot = (RecyclerView) main.findViewById(R.id.recycler_hot_sales);
        // Child 0 is the card banner, so child 1 is the first sale in Tbilisi, Old Town Supra,
        // whose id is 3.
        hot.getChildAt(1).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.ConstValues.LOCATION_DETAILS_REQUEST_CODE, started.requestCode);
        assertEquals(3, started.intent.getIntExtra("LocId", 0));

        LocationsDetailsActivity details = Robolectric.buildActivity(LocationsDetailsActivity.class, started.intent).setup().get();
        TestSupport.waitFor(() -> "Old Town Supra".equals(((TextView) details.findViewById(R.id.txt_location_details_name)).getText().toString()));
        // The discount tap finishes the details screen. The finish is checked here, and the result
        // code is passed on below.
        details.findViewById(R.id.layout_discount).performClick();
        assertTrue(details.isFinishing());

        // The details screen's own result code is handed to main, which then switches its pager to
        // the card tab.
        shadowOf(main).receiveResult(started.intent, shadowOf(details).getResultCode(), null);
        assertEquals(MainActivity.TAB_CARD, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
    }

    @Test
    public void languageChangeInLanguagesActivityRelabelsAndReloads() throws Exception {
        MainActivity main = startMain();
        // The language menu item opens LanguagesActivity for a result.
        shadowOf(main).clickMenuItem(R.id.menu_main_language);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LanguagesActivity languages = Robolectric.buildActivity(LanguagesActivity.class, started.intent).setup().get();
        ((RecyclerView) languages.findViewById(R.id.rv_languages)).getChildAt(1).performClick();
        // Row 1 is Georgian. The wait holds until the reload has ended and location 3 carries its
        // Georgian name, so the new data has been stored.
        TestSupport.waitFor(() -> !LocationsManager.getInstance().getLocationsUpdating()
                && "ძველი ქალაქის სუფრა".equals(LocationsManager.getInstance().getLocationById(3).getLocationName()));
        // LanguagesActivity has set RESULT_OK, and main receives it below.
        assertEquals(Activity.RESULT_OK, shadowOf(languages).getResultCode());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        // Texts are read from the whole window, so tab labels and the region chooser are checked
        // together with the explore content.
        List<String> shown = texts(main.findViewById(R.id.tv_choose_region).getRootView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("პოპულარული მიმართულებები", "აირჩიეთ რეგიონი",
                "ღირსშესანიშნაობები", "აღმოაჩინე", "ბარათი", "რუკა")));
        // Tab titles as written: the font has no upper-case Georgian (Mtavruli).
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout_main)).getChildAt(0);
        // Child 0 of the tab strip is the first tab's view, and child 1 inside it is its label.
        TextView exploreTab = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        assertEquals("აღმოაჩინე", exploreTab.getText().toString());
        assertFalse(exploreTab.isAllCaps());
        // Hot sales keep their order after the reload, now under their Georgian names.
        assertEquals(Arrays.asList("card", "ძველი ქალაქის სუფრა 20", "ეროვნული მუზეუმი 10"), hotSales(main));
    }

    @Test
    public void languageReloadAnsweredWithoutALocationListClosesItsDialog() throws Exception {
        // The location API is replaced by one whose all-locations call answers at once with an
        // empty response that has no location list.
        LMDApplication.getInstance().locationApi = new LocationApi() {
            @Override
            public void v1LocationLocationsAllGet(String lang, Response.Listener<GetLocationsAllResponse> listener,
                                                  Response.ErrorListener errorListener) {
                listener.onResponse(new GetLocationsAllResponse());
            }
        };
        // The base path still points to the rule's server, so calls this subclass does not
        // override keep reaching it.
        LMDApplication.getInstance().locationApi.setBasePath(backend.server.basePath());
        ActivityController<LanguagesActivity> controller = Robolectric.buildActivity(LanguagesActivity.class).setup();
        ((RecyclerView) controller.get().findViewById(R.id.rv_languages)).getChildAt(1).performClick();
        // The progress dialog opened by the language change must close even though the answer
        // holds no list.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Stopping and starting the activity again must not bring the dialog back.
        controller.pause().stop().start();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void languageChangeOnWizardPageOneRelabelsAndMainLoadsThatLanguage() throws Exception {
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        // The language control on the wizard's first page opens a single-choice AlertDialog.
        wizard.findViewById(R.id.text_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is Russian. A null view is enough for the list's item click; the positive
        // button then confirms the choice.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After idle(), the wizard's labels have already switched to Russian, before any other
        // screen opens.
        assertEquals("Добро пожаловать", ((TextView) wizard.findViewById(R.id.text_weloome_label)).getText().toString());
        assertEquals("Пропустить", ((TextView) wizard.findViewById(R.id.text_skip)).getText().toString());

        wizard.findViewById(R.id.text_skip).performClick();
        // MainActivity is built from the intent that the skip started, so it loads data in the
        // language just chosen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(wizard).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> LocationsManager.getInstance().haveData());
        // The first category's name comes back in Russian, so the data request used the new
        // language as well.
        assertEquals("Достопримечательности", LocationsManager.getInstance().getCategories().get(0).getName());
        assertTrue(texts(main.findViewById(R.id.layout_explore_categories)).contains("Еда и напитки"));
    }

    @Test
    public void categoryWithChildrenListsRegionLocationsWithDistanceSortAndDiscounts() throws Exception {
        // The position is set before the app starts, along with the location permissions.
        here(41.62, 45.92); // in Sighnaghi
        // Region 10, Kakheti, is stored before startMain, so the first load and the lists below
        // are Kakheti's.
        Utils.savePreference(REGION_ID, 10);
        MainActivity main = startMain();
        // withText climbs from the "Sights" label to the clickable tile; that category has child
        // categories and opens ChildCategoriesActivity for a result.
        withText(main.findViewById(R.id.layout_explore_categories), "Sights").performClick();
        IntentForResult toChildren = shadowOf(main).getNextStartedActivityForResult();
        ChildCategoriesActivity children = Robolectric.buildActivity(ChildCategoriesActivity.class, toChildren.intent).setup().get();
        RecyclerView childList = (RecyclerView) children.findViewById(R.id.list);
        assertEquals(Arrays.asList("Historic sites", "Museums"), texts(childList));

        childList.getChildAt(0).performClick();
        IntentForResult toList = shadowOf(children).getNextStartedActivityForResult();
        LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, toList.intent).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.lits_of_locations);
        List<String> shown = texts(rows);
        // Row texts come back in one flat list: Alaverdi Monastery at 0 with its distance at 2,
        // and Sighnaghi Town Walls at 3 with its distance at 5 and its 10% discount at 6.
        assertEquals(Arrays.asList("Alaverdi Monastery", "Sighnaghi Town Walls", "10%"), Arrays.asList(shown.get(0), shown.get(3), shown.get(6)));
        // The regexes allow any run of spaces before "miles". Sighnaghi Town Walls shows 0 because
        // the device is placed in Sighnaghi.
        assertTrue(shown.get(2).matches("39 +miles away") && shown.get(5).matches("0 +miles away"));

        // Close-to-me reorders the rows by distance, which puts the 0-mile Sighnaghi Town Walls
        // first.
        list.findViewById(R.id.btn_close_to_me).performClick();
        idle();
        assertEquals("Sighnaghi Town Walls", texts(rows).get(0));
        // The same button is clicked a second time before the discount filter. With that filter
        // on, only the one row with a discount remains.
        list.findViewById(R.id.btn_close_to_me).performClick();
        list.findViewById(R.id.btn_discounts).performClick();
        idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Sighnaghi Town Walls", texts(rows).get(0));

        // A discount tap on the details screen returns OK through both screens to the card tab.
        rows.getChildAt(0).performClick();
        // The details screen is not built. Its RESULT_OK is handed straight to the list, as a
        // discount tap there would return.
        IntentForResult toDetails = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(toDetails.intent, Activity.RESULT_OK, null);
        // Each screen passes the result code it received up to its caller. ChildCategoriesActivity
        // finishes, and main then shows the card tab.
        shadowOf(children).receiveResult(toList.intent, shadowOf(list).getResultCode(), null);
        assertTrue(children.isFinishing());
        shadowOf(main).receiveResult(toChildren.intent, shadowOf(children).getResultCode(), null);
        assertEquals(MainActivity.TAB_CARD, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
    }

    @Test
    public void detailsOnlineShowTheLocationWithDescriptionGalleryAndHours() throws Exception {
        // The distance extra of 1.234 is shown rounded to two places, as "1.23 miles away".
        Intent intent = new Intent(app, LocationsDetailsActivity.class).putExtra("LocId", 3).putExtra("distance", 1.234);
        LocationsDetailsActivity details = Robolectric.buildActivity(LocationsDetailsActivity.class, intent).setup().get();
        TextView description = (TextView) details.findViewById(R.id.locationd_details_description);
        // The description is loaded asynchronously. Once it ends in "View more", it is shown
        // collapsed with a link at its end.
        TestSupport.waitFor(() -> description.getText().toString().endsWith("View more"));

        List<String> shown = texts(details.findViewById(R.id.layout_details_content));
        // Index 0 of the content texts is skipped; the name, address and distance follow at 1 to
        // 3.
        assertEquals(Arrays.asList("Old Town Supra", "12 Leselidze St, Tbilisi", "1.23 miles away"), shown.subList(1, 4));
        assertTrue(shown.contains("20%"));
        assertFalse(description.getText().toString().contains("churchkhela"));
        Spanned collapsed = (Spanned) description.getText();
        // The first ClickableSpan in the collapsed text is the "View more" link, and clicking it
        // swaps in the full description.
        collapsed.getSpans(0, collapsed.length(), ClickableSpan.class)[0].onClick(description);
        assertTrue(description.getText().toString().contains("churchkhela for dessert"));

        // The gallery page tagged 0 opens the full-screen gallery.
        details.findViewById(R.id.pager_container).findViewWithTag(0).performClick();
        View gallery = details.findViewById(R.id.pager_container_for_gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // While the gallery is open, back only closes it; the activity keeps running.
        details.onBackPressed();
        assertEquals(View.GONE, gallery.getVisibility());
        assertFalse(details.isFinishing());

        // Tapping the hours header shows the list, which holds 7 rows.
        details.findViewById(R.id.layout_working_hours).performClick();
        RecyclerView hours = (RecyclerView) details.findViewById(R.id.location_details_working_hours_list);
        assertEquals(View.VISIBLE, hours.getVisibility());
        assertEquals(7, hours.getAdapter().getItemCount());
    }

    @Test
    public void detailsOnlineWithoutCoordinatesCategoriesOrGalleryOpenAndGiveDirections() throws Exception {
        // The backend's answer for a location, less its coordinates, categories and gallery.
        URLConnection request = new URL(backend.server.basePath() + "/Location/Details?lang=en&locationId=3").openConnection();
        // The same API key header is sent that the app sends, so the rule's server returns its
        // normal answer.
        request.setRequestProperty("x-api-key", "test");
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(request.getInputStream(), "UTF-8")).getAsJsonObject();
        JsonObject location = answer.getAsJsonObject("location");
        // Coordinates and the gallery become JSON null, and the category ids become an empty array
        // rather than null.
        location.add("latitude", JsonNull.INSTANCE);
        location.add("longitude", JsonNull.INSTANCE);
        location.add("categoryIds", new JsonArray());
        location.add("imageGallery", JsonNull.INSTANCE);
        // The length sent in the header is the UTF-8 byte count, which is not the character count
        // the body would have as a string.
        byte[] body = answer.toString().getBytes("UTF-8");
        // Port 0 lets the system pick a free loopback port; the test reads it back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers with the same edited body, so any request the details screen makes
        // gets this location.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Only locationApi points to this server, with the /v1 prefix the app's calls expect.
            LMDApplication.getInstance().locationApi.setBasePath("http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
            Intent intent = new Intent(app, LocationsDetailsActivity.class).putExtra("LocId", 3);
            LocationsDetailsActivity details = Robolectric.buildActivity(LocationsDetailsActivity.class, intent).setup().get();
            TestSupport.waitFor(() -> "Old Town Supra".equals(((TextView) details.findViewById(R.id.txt_location_details_name)).getText().toString()));
            idle();
            details.findViewById(R.id.layout_get_direction).performClick();
            Intent map = shadowOf(details).getNextStartedActivity();
            // With no gallery, the directions intent carries an empty poster string rather than
            // null, and it has no category extra at all.
            assertEquals("", map.getStringExtra("poster"));
            assertFalse(map.hasExtra("catId"));
        } finally {
            // The server is stopped with no delay, and because this runs in finally it is stopped
            // even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void detailsOnlineContactsLinksWifiAndShare() throws Exception {
        // Granted up front, so the call and share actions are not stopped by a permission request.
        shadowOf(LMDApplication.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, LocationsDetailsActivity.class).putExtra("LocId", 3);
        LocationsDetailsActivity details = Robolectric.buildActivity(LocationsDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "Old Town Supra".equals(((TextView) details.findViewById(R.id.txt_location_details_name)).getText().toString()));

        details.findViewById(R.id.layout_contact_info).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_contact_info_details).getVisibility());
        details.findViewById(R.id.layout_details_contact_number).performClick();
        // The number is passed unchanged, spaces included, in a tel: URI.
        assertEquals("tel:+995 32 200 00 03", shadowOf(details).getNextStartedActivity().getData().toString());
        details.findViewById(R.id.layout_details_contact_mail).performClick();
        // The mail intent arrives wrapped in a chooser, so the test reads the inner intent from
        // EXTRA_INTENT.
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("table@supra.example.com", mail.getData().getSchemeSpecificPart());
        details.findViewById(R.id.layout_menu).performClick();
        assertEquals("https://www.example.com/supra/menu", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.layout_facebook).performClick();
        assertEquals("https://www.example.com/social/supra", shadowOf(details).getNextStartedActivity().getDataString());
        // Tickets and TripAdvisor rows are hidden because this location has no such links.
        assertEquals(View.GONE, details.findViewById(R.id.layout_tickets).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layout_tripadvisor).getVisibility());

        // A long press on the wifi row copies its password to the clipboard; a plain click is not
        // used.
        details.findViewById(R.id.layout_wifi).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("supra2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The share button sits in the action bar's custom view, and its chooser wraps an
        // ACTION_SEND intent.
        details.getSupportActionBar().getCustomView().findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void searchFindsLoadedLocationsFromThreeLettersAndOpensDetails() throws Exception {
        MainActivity main = startMain();
        // Giving focus to the search field is enough to start SearchActivity; the test builds it
        // from the started intent.
        main.findViewById(R.id.et_search).requestFocus();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView query = (TextView) search.findViewById(R.id.et_search);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search_results);

        // With two letters the search does not run, and the no-results label shows.
        query.setText("na");
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_results_label).getVisibility());
        // The third letter starts the search over the loaded locations, and the test waits until
        // exactly 1 row is shown.
        query.setText("nar");
        TestSupport.waitFor(() -> results.getChildCount() == 1);
        assertEquals("Narikala Fortress", texts(results).get(0));
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_results_label).getVisibility());

        results.getChildAt(0).performClick();
        IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(LocationsDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result opens the details screen for a result, carrying Narikala Fortress's id, 1.
        assertEquals(1, started.intent.getIntExtra("LocId", 0));
    }
}
