/*
 * Robolectric tests of the rules behind browsing: how LocationsManager filters places by region or
 * city and category, how the places list orders and filters its rows, which places the hot-sales
 * strip keeps, when the explore category grid offers more, how search reacts to short and changing
 * queries, and two view-binding cases. Every test runs with the backend replacement from
 * TestSupport, and setUp resets the saved preferences and empties the shared LocationsManager
 * singleton, so each test sees only the places and categories it sets itself. The loc, category
 * and ids helpers build models and read results back, and names reads what a RecyclerView has
 * actually laid out. Several tests lean on BrowseJobsTest helpers to start the main screen and
 * read its views.
 */
package ge.lemondo.guideu;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.LocationsActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.childcategories.ChildCategoriesActivity;
import ge.lemondo.guideu.ui.navigation.explore.ExploreFragment;
import ge.lemondo.guideu.ui.navigation.explore.adapters.HotSalesRecyclerAdapter;
import ge.lemondo.guideu.ui.navigation.search.SearchActivity;

import io.swagger.client.model.CategoryResponseListModel;
import io.swagger.client.model.GetLocationsAllListModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The rules the browsing jobs rest on: filters, orderings, the hot-sales list, the grid, search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /**
     * Each test runs against the backend replacement; the search and hot-sale-row tests read
     * places that only it supplies.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void setUp() {
        // Saves the first-run flag as false and the locale as English before each test; the
        // English labels asserted in later tests depend on this, and the Georgian-font test
        // overrides the locale again.
        Utils.savePreference("firstRun", false);
        Utils.savePreference("locale", "en");
        // Applies the saved locale to the application itself, not only to the stored preference.
        UIUtils.setLocale(LMDApplication.getInstance());
        // LocationsManager is a singleton that outlives a single test, so both lists are replaced
        // with empty ones to keep one test's data out of the next.
        LocationsManager.getInstance().setCategories(new ArrayList<>());
        LocationsManager.getInstance().setLocations(new ArrayList<>());
    }

    /**
     * Builds a place in exactly one category, with no audio and a fixed longitude of 44.8, so in
     * the ordering test distance differs by latitude alone; region, city, order number and sale
     * percent may be null.
     */
    private static GetLocationsAllListModel loc(int id, String name, Integer region, Integer city, int category,
                                                Integer order, Integer sale, boolean hot, double lat) {
        GetLocationsAllListModel model = new GetLocationsAllListModel();
        model.setLocationId(id);
        model.setLocationName(name);
        model.setRegionId(region);
        model.setCityId(city);
        // The category list is wrapped in an ArrayList so it can be changed later; Arrays.asList
        // alone is fixed-size.
        model.setCategoryIds(new ArrayList<>(Arrays.asList(category)));
        model.setOrderNo(order);
        model.setSalePercent(sale);
        model.setHotSale(hot);
        model.setHasAudio(false);
        model.setLatitude(lat);
        model.setLongitude(44.8);
        return model;
    }

    /**
     * Keeps the order in which the manager returned the places, so assertions on these lists check
     * both membership and order.
     */
    private static List<Integer> ids(List<GetLocationsAllListModel> locations) {
        List<Integer> ids = new ArrayList<>();
        for (GetLocationsAllListModel location : locations) {
            ids.add(location.getLocationId());
        }
        return ids;
    }

    private static CategoryResponseListModel category(int id, String name) {
        CategoryResponseListModel model = new CategoryResponseListModel();
        model.setId(id);
        model.setName(name);
        model.setIsTourCategory(false);
        return model;
    }

    /**
     * Returns the first ExploreFragment attached to the main activity, or null if none is
     * attached; the grid test calls its update method directly.
     */
    private static ExploreFragment explore(MainActivity main) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ExploreFragment) {
                return (ExploreFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void locationsManagerFiltersByRegionOrCityAndCategory() {
        LocationsManager manager = LocationsManager.getInstance();
        // Place 1 is region 1 / city 101 / category 11, place 2 is region 10 / city 202 / category
        // 11, place 3 has no region or city in category 11, and place 4 is region 1 / city 101 /
        // category 12.
        manager.setLocations(new ArrayList<>(Arrays.asList(
                loc(1, "a", 1, 101, 11, 1, null, false, 0), loc(2, "b", 10, 202, 11, 1, null, false, 0),
                loc(3, "c", null, null, 11, 1, null, false, 0), loc(4, "d", 1, 101, 12, 1, null, false, 0))));

        // A location without region matches every region, but only in the category filter.
        assertEquals(Arrays.asList(1, 3), ids(manager.getLocations(11, 1)));
        // A null second argument skips the area filter entirely, so every category-11 place is
        // returned, whatever its region.
        assertEquals(Arrays.asList(1, 2, 3), ids(manager.getLocations(11, null)));
        // The by-regions lookup ignores category, so place 4 (category 12) is included while
        // region-less place 3 is not.
        assertEquals(Arrays.asList(1, 4), ids(manager.getLocationsByRegions(1)));
        // With a null category the result is the whole list, so place 2 from region 10 is included
        // even though 1 is passed as the area.
        assertEquals(4, manager.getLocations(null, 1).size());

        // With the IS_CITY preference set, the area argument is compared with city ids instead of
        // region ids: 202 now selects place 2, and 10 (place 2's region, not a city) leaves only
        // region-less place 3.
        Utils.savePreference(Constants.ConstStrings.IS_CITY, true);
        assertEquals(Arrays.asList(2, 3), ids(manager.getLocations(11, 202)));
        assertEquals(Arrays.asList(2), ids(manager.getLocationsByRegions(202)));
        assertEquals(Arrays.asList(3), ids(manager.getLocations(11, 10)));
    }

    @Test
    public void locationsListOrdersByNumberDistanceAndDiscount() throws Exception {
        // Sets the current position to 41.70, 44.8 through BrowseJobsTest, which leaves Near
        // 0.01°, Mid 0.3° and Far 0.8° of latitude away.
        BrowseJobsTest.here(41.70, 44.8);
        // Elsewhere lies in region 10 and never shows up in any of the row lists asserted below.
        LocationsManager.getInstance().setLocations(new ArrayList<>(Arrays.asList(
                loc(1, "Far", 1, 101, 11, 3, 40, false, 42.5), loc(2, "Near", 1, 101, 11, null, null, false, 41.71),
                loc(3, "Mid", 1, 101, 11, 1, 30, false, 42.0), loc(4, "Elsewhere", 10, 202, 11, 2, 50, false, 41.7))));
        Intent intent = new Intent(LMDApplication.getInstance(), LocationsActivity.class).putExtra("CatId", 11);
        LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.lits_of_locations);

        // The default order follows the order number: Mid (1) before Far (3), and Near, which has
        // a null number, comes last.
        assertEquals(Arrays.asList("Mid", "Far", "Near"), names(rows));
        list.findViewById(R.id.btn_close_to_me).performClick();
        // Close-to-me reorders the rows by distance: Near (0.01°), Mid (0.3°), Far (0.8°).
        assertEquals(Arrays.asList("Near", "Mid", "Far"), names(rows));
        // The second click switches close-to-me off again before discounts is turned on.
        list.findViewById(R.id.btn_close_to_me).performClick();
        list.findViewById(R.id.btn_discounts).performClick();
        // Discounts keeps only places with a sale percent and orders them by it, Far (40) before
        // Mid (30), even though Mid's order number is lower; Near has no sale and drops out.
        assertEquals(Arrays.asList("Far", "Mid"), names(rows));
        list.findViewById(R.id.btn_close_to_me).performClick();
        // With both buttons on, the discount rows are sorted by distance instead, and Near is
        // still left out.
        assertEquals(Arrays.asList("Mid", "Far"), names(rows));
    }

    /**
     * Idles the main looper first so pending adapter changes are laid out, then reads the visible
     * child rows rather than the adapter, which is why the search test can see these two counts
     * differ.
     */
    private static List<String> names(RecyclerView rows) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_location_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void hotSalesPutHotOffersFirstDropRepeatedNamesAndCapAtTwenty() throws Exception {
        MainActivity main = BrowseJobsTest.startMain();
        List<GetLocationsAllListModel> locations = new ArrayList<>(Arrays.asList(
                loc(1, "H10", 1, 101, 11, 1, 10, true, 0), loc(2, "N50", 1, 101, 11, 1, 50, false, 0),
                loc(3, "Dup", 1, 101, 11, 1, 20, false, 0), loc(4, "Dup", 1, 101, 11, 1, 15, false, 0),
                loc(5, "None", 1, 101, 11, 1, null, false, 0), loc(6, "Zero", 1, 101, 11, 1, 0, false, 0),
                loc(7, "H30", 1, 101, 11, 1, 30, true, 0), loc(8, "Other", 10, 202, 11, 1, 90, true, 0)));
        LocationsManager.getInstance().setLocations(new ArrayList<>(locations));
        main.changeRegion();
        // The first entry is the "card" banner, followed by hot offers by sale percent (H30, H10)
        // and then other discounts (N50, Dup 20). The second "Dup" (15) is dropped because of its
        // repeated name, None (null) and Zero (0) are left out, and Other lies in region 10.
        assertEquals(Arrays.asList("card", "H30 30", "H10 10", "N50 50", "Dup 20"), BrowseJobsTest.hotSales(main));

        // Once the user is marked as signed in, the banner is no longer shown, so the first row
        // after the refresh is H30.
        Utils.savePreference(Constants.ConstStrings.USER_LOG_IN_STRIING, true);
        // Twenty-five extra hot offers at 5 percent push the candidate list well past twenty.
        for (int i = 0; i < 25; i++) {
            locations.add(loc(100 + i, "More " + i, 1, 101, 11, 1, 5, true, 0));
        }
        LocationsManager.getInstance().setLocations(new ArrayList<>(locations));
        main.changeRegion();
        List<String> shown = BrowseJobsTest.hotSales(main);
        // The strip is capped at twenty entries, and the highest hot sale still comes first.
        assertEquals(20, shown.size());
        assertEquals("H30 30", shown.get(0));
    }

    @Test
    public void categoryGridLeavesOutCategory23AndShowsMoreOnlyOverFive() throws Exception {
        MainActivity main = BrowseJobsTest.startMain();
        View grid = main.findViewById(R.id.layout_explore_categories);
        List<CategoryResponseListModel> categories = new ArrayList<>(Arrays.asList(category(1, "One"), category(23, "Hidden"),
                category(2, "Two"), category(3, "Three"), category(4, "Four"), category(5, "Five")));
        LocationsManager.getInstance().setCategories(categories);
        // GOT_CATEGORIES makes the fragment rebuild the grid from the manager's categories;
        // category 23 is left out, so exactly five remain and no view tagged "more" is added.
        explore(main).update(null, ObserverTypeEnum.GOT_CATEGORIES);
        assertEquals(Arrays.asList("One", "Two", "Three", "Four", "Five"), BrowseJobsTest.texts(grid));
        assertNull(grid.findViewWithTag("more"));

        // Adding a sixth shown category makes the "more" view appear, and clicking it expands the
        // grid to all six.
        categories.add(category(6, "Six"));
        explore(main).update(null, ObserverTypeEnum.GOT_CATEGORIES);
        grid.findViewWithTag("more").performClick();
        assertEquals(Arrays.asList("One", "Two", "Three", "Four", "Five", "Six"), BrowseJobsTest.texts(grid));
    }

    @Test
    public void searchMatchesAnyCaseAndClearsBelowThreeLetters() throws Exception {
        BrowseJobsTest.startMain();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView query = (TextView) search.findViewById(R.id.et_search);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search_results);

        // Upper-case "TOW" still matches both places containing "Town", so matching ignores case;
        // the wait is needed because results arrive asynchronously.
        query.setText("TOW");
        TestSupport.waitFor(() -> results.getChildCount() == 2);
        assertEquals(Arrays.asList("Old Town Supra", "Sighnaghi Town Walls"), names(results));
        // A two-letter query clears the results and shows the no-results label.
        query.setText("To");
        assertEquals(0, names(results).size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_results_label).getVisibility());

        // The list the adapter reads changes only on the main thread, and a query shortened
        // before its filter ran keeps the no-results state.
        query.setText("Tow");
        // The sleep gives the background filter time to finish, but nothing has idled the main
        // looper yet, so the adapter still reports no items; names then idles the looper and the
        // two rows appear.
        Thread.sleep(800);
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(2, names(results).size());
        // "Sig" is replaced by "Si" before its filter has run; its late answer must not bring rows
        // back, so the list stays empty and the label stays visible.
        query.setText("Sig");
        query.setText("Si");
        Thread.sleep(800);
        assertEquals(0, names(results).size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_results_label).getVisibility());
    }

    @Test
    public void hotSaleRowWithoutACategoryShowsTheDefaultIconNotARecycledOne() throws Exception {
        MainActivity main = BrowseJobsTest.startMain();
        RecyclerView hot = (RecyclerView) main.findViewById(R.id.recycler_hot_sales);
        RecyclerView.Adapter adapter = hot.getAdapter();
        // A single holder is bound to two positions in turn, which mimics a recycled row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(hot, 0);
        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.image_view_icon);
        // Binds position 1 first and waits until its category icon has loaded, so the holder
        // carries an icon into the next bind.
        adapter.bindViewHolder(holder, 1);
        TestSupport.waitFor(() -> icon.getDrawable() != null);
        ((HotSalesRecyclerAdapter) adapter).getItem(2).setCategoryIds(new ArrayList<>());
        // Position 2 now has no categories; after the main looper idles, the icon must be created
        // from icon_default, not left over from position 1.
        adapter.bindViewHolder(holder, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.icon_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void childCategoriesNoInternetButtonUsesTheLanguageFont() throws Exception {
        // With the locale set to Georgian, the no-internet button must use the shared Georgian
        // bold typeface instance itself, which is why assertSame is used.
        Utils.savePreference("locale", "ka");
        BrowseJobsTest.startMain();
        Intent intent = new Intent(LMDApplication.getInstance(), ChildCategoriesActivity.class).putExtra("CatId", 1);
        ChildCategoriesActivity children = Robolectric.buildActivity(ChildCategoriesActivity.class, intent).setup().get();
        Button seeDownloads = (Button) children.findViewById(R.id.btn_no_internet_show_downloads);
        assertSame(UIUtils.fontBoldGeorgian, seeDownloads.getTypeface());
    }
}
