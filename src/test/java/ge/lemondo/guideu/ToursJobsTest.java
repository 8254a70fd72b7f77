/*
 * Exercises the tours flow against the backend replacement, which the Backend rule starts before
 * each test and stops after it: the tours list of a category, a tour's details with its map, and
 * the stop pages with paging, bookmarks, audio, directions, seen state and contact rows.
 * Robolectric only records the activities a screen starts, so each step takes the recorded intent
 * and builds the next activity with it, as the app would. The tour loaded by openDetails is kept
 * in LocationsManager as the current tour, and openStop, the stop pages and several tests read or
 * alter it there. So openDetails must run before openStop, and a test that changes that tour
 * clears it again before it ends. Network answers come on other threads, so the helpers run the
 * main looper through TestSupport.waitFor or idle before reading a screen.
 */
package ge.lemondo.guideu;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.activities.MapsActivity;
import ge.lemondo.guideu.ui.navigation.childcategories.ChildCategoriesActivity;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourDetailsActivity;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourLocationActivity;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourMapActivity;
import ge.lemondo.guideu.ui.navigation.tours.activities.ToursListActivity;
import ge.lemondo.guideu.ui.navigation.tours.fragments.TourLocationFragment;
import io.swagger.client.model.GetTourDetailsResponse;
import io.swagger.client.model.LocationDetailsModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToursJobsTest {

    /**
     * Before each test, it starts a new server and points the app's API objects at it. After the
     * test, it stops that server and clears the default uncaught exception handler.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    // ------------------------------------------------------------------ jobs

    @Test
    public void tourCategoryListsTheStoredRegionsToursOfThatCategory() throws Exception {
        Utils.savePreference("firstRun", false);
        region(1, false);
        // Building MainActivity is what loads the location data here; waitFor runs the main looper
        // until LocationsManager reports that it has data.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> LocationsManager.getInstance().haveData());
        // With RegionName "Tbilisi" and the tapped row "City walks", the list's title is expected
        // to read "Tbilisi, City walks", the region name followed by the row's name.
        Intent tours = new Intent(LMDApplication.getInstance(), ChildCategoriesActivity.class)
                .putExtra("CatId", 3).putExtra("categoryName", "Tours")
                .putExtra("downloadId", 0L).putExtra("RegionName", "Tbilisi");
        ChildCategoriesActivity child = Robolectric.buildActivity(ChildCategoriesActivity.class, tours).setup().get();
        clickRow((RecyclerView) child.findViewById(R.id.list), "City walks");

        // The tap only records the start, so the list is built from this intent, carrying the
        // extras ChildCategoriesActivity put on it.
        Intent next = shadowOf(child).getNextStartedActivity();
        assertEquals(ToursListActivity.class.getName(), next.getComponent().getClassName());
        ToursListActivity list = openList(next);
        assertEquals("Tbilisi, City walks", list.getTitle().toString());
        assertEquals("[Old Tbilisi in a day]", rowNames(list).toString());
    }

    @Test
    public void hikingTourOpensTheMapAndACityWalkOpensItsDetails() throws Exception {
        region(10, false);
        // Category 31 under non-city region 10 lists the hiking tour. A hiking tour's row goes to
        // the map, not the details, and passes its id with is_hiking set.
        ToursListActivity hiking = openList(31, 0L);
        assertEquals("[Kakheti ridge hike]", rowNames(hiking).toString());
        clickRow((RecyclerView) hiking.findViewById(R.id.recycler_tours_list), "Kakheti ridge hike");
        Intent map = shadowOf(hiking).getNextStartedActivity();
        assertEquals(TourMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, map.getIntExtra("tourId", 0));
        assertTrue(map.getBooleanExtra("is_hiking", false));

        // The same list class with region 1 and category 32 lists a city walk. Download id 7 is
        // given here so the details intent can be checked to carry it on.
        region(1, false);
        ToursListActivity walks = openList(32, 7L);
        clickRow((RecyclerView) walks.findViewById(R.id.recycler_tours_list), "Old Tbilisi in a day");
        Intent details = shadowOf(walks).getNextStartedActivity();
        assertEquals(TourDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("tourId", 0));
        assertEquals(7L, details.getLongExtra("downloadId", 0));
    }

    @Test
    public void tourDetailsShowTheTourAndItsStopsInOrderWithNumberedMarkers() throws Exception {
        TourDetailsActivity details = openDetails(0L);
        assertEquals("Old Tbilisi in a day", details.getTitle().toString());
        assertTrue(text(details, R.id.tv_tour_description).contains("From the museum"));
        assertEquals("National Museum", text(details, R.id.tv_tour_start_point));
        assertEquals("Narikala Fortress", text(details, R.id.tv_tour_end_point));
        assertEquals("Places in tour: 3", text(details, R.id.tv_tour_locations_count));
        assertEquals("Duration: 1 days", text(details, R.id.tv_tour_duration));
        String rows = TestSupport.visibleTexts(details.findViewById(R.id.tecycler_tour_locations)).toString();
        // Each row's texts begin with its 1-based number and the stop's name, with other texts
        // between (.*), and the rows follow the tour's order.
        assertTrue(rows, rows.matches("\\[1, National Museum, .*, 2, Old Town Supra, .*, 3, Narikala Fortress, .*"));

        List<String> markers = new ArrayList<>();
        // Snippet then title of each marker. The snippet is a 0-based index, so "0 National
        // Museum" matches row number 1.
        for (Marker m : map(details, R.id.map_view).getMarkers()) {
            markers.add(m.getSnippet() + " " + m.getTitle());
        }
        assertEquals("[0 National Museum, 1 Old Town Supra, 2 Narikala Fortress]", markers.toString());
    }

    @Test
    public void stopPagesPageWithPreviousAndNextAndFollowTheTitleAndNumber() throws Exception {
        // The pages open on the tapped stop, the second of three, so both arrows show. On the last
        // page next is GONE, and on the first page previous is GONE.
        TourLocationActivity stops = openStop(0L, "Old Town Supra");
        assertPage(stops, "Old Town Supra", "2", View.VISIBLE, View.VISIBLE);
        stops.findViewById(R.id.tv_next).performClick();
        assertPage(stops, "Narikala Fortress", "3", View.VISIBLE, View.GONE);
        stops.findViewById(R.id.tv_pervious).performClick();
        // Two steps back from the third page reach the first page.
        stops.findViewById(R.id.tv_pervious).performClick();
        assertPage(stops, "National Museum", "1", View.GONE, View.VISIBLE);
    }

    @Test
    public void bookmarkMenuTogglesTheStopOnScreen() throws Exception {
        TourLocationActivity stops = openStop(0L, "National Museum");
        stops.findViewById(R.id.tv_next).performClick();
        // The pages were opened on one stop and then moved to the next. Only the stop shown now
        // (id 3) is expected to be bookmarked, not id 2. A second tap removes the bookmark again.
        shadowOf(stops).clickMenuItem(R.id.menu_tour_location_detail_bookmark);
        assertTrue(DBWorker.locationIsBookMarked(3));
        assertFalse(DBWorker.locationIsBookMarked(2));
        assertEquals(R.drawable.icon_bookmarked, bookmarkIcon(stops));

        shadowOf(stops).clickMenuItem(R.id.menu_tour_location_detail_bookmark);
        assertFalse(DBWorker.locationIsBookMarked(3));
        assertEquals(R.drawable.icon_bookmark, bookmarkIcon(stops));
    }

    @Test
    public void stopAudioPlaysAndPausesWhenAnotherPageOrBackIsChosen() throws Exception {
        TourLocationActivity stops = openStop(0L, "National Museum");
        View museum = page(stops, "National Museum");
        // The play tap swaps the button to the pause icon. Paging away and idling the looper is
        // expected to pause the player and bring back the play icon.
        museum.findViewById(R.id.playButton).performClick();
        assertEquals(R.drawable.pause, playIcon(museum));

        stops.findViewById(R.id.tv_next).performClick();
        idle();
        assertEquals(R.drawable.play, playIcon(museum));
        assertEquals(View.GONE, page(stops, "Old Town Supra").findViewById(R.id.audio_layout).getVisibility());

        stops.findViewById(R.id.tv_next).performClick();
        View fortress = page(stops, "Narikala Fortress");
        fortress.findViewById(R.id.playButton).performClick();
        assertEquals(R.drawable.pause, playIcon(fortress));
        // Going back pauses too, with no paging.
        stops.onBackPressed();
        assertEquals(R.drawable.play, playIcon(fortress));
    }

    @Test
    public void stopPageOpensDirectionsAndTheMapPreview() throws Exception {
        TourLocationActivity stops = openStop(0L, "Old Town Supra");
        View supra = page(stops, "Old Town Supra");
        // The directions intent has showDirection set and the stop's coordinates and id. Opened
        // with download id 0, it has no downloadId extra, while
        // stopPagesOfADownloadedTourUseTheDownloadId expects 7 when the tour came with 7.
        supra.findViewById(R.id.layout_get_direction).performClick();
        Intent directions = shadowOf(stops).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), directions.getComponent().getClassName());
        assertTrue(directions.getBooleanExtra("showDirection", false));
        assertEquals(41.6918, directions.getDoubleExtra("LAT", 0), 1e-6);
        assertEquals(3, directions.getIntExtra("locId", 0));
        assertFalse(directions.hasExtra("downloadId"));

        // Moves the main looper's clock 1.6 s ahead, which runs delayed work. After that the map
        // preview is expected to be visible and clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        View preview = supra.findViewById(R.id.iv_map_snapshot);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        Intent map = shadowOf(stops).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The default true means the assert only passes if the extra was really set to false.
        assertFalse(map.getBooleanExtra("showDirection", true));
        assertEquals("Old Town Supra", map.getStringExtra("name"));
    }

    @Test
    public void markSeenTogglesTheStopsSeenState() throws Exception {
        TourLocationActivity stops = openStop(0L, "Narikala Fortress");
        // Each tap flips both the label and the seen flag stored in DBWorker for id 1. Two taps
        // bring both back to where they started.
        TextView seen = (TextView) page(stops, "Narikala Fortress").findViewById(R.id.txt_mark_as_seen);
        assertEquals("Mark as seen", seen.getText().toString());
        seen.performClick();
        assertTrue(DBWorker.locationIsSeen(1));
        assertEquals("Mark as not seen", seen.getText().toString());
        seen.performClick();
        assertFalse(DBWorker.locationIsSeen(1));
        assertEquals("Mark as seen", seen.getText().toString());
    }

    @Test
    public void contactRowsMailBrowseAndDialOnceCallingIsAllowed() throws Exception {
        TourLocationActivity stops = openStop(0L, "National Museum");
        View museum = page(stops, "National Museum");
        museum.findViewById(R.id.layout_contact_info).performClick();
        museum.findViewById(R.id.layout_details_contact_mail).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT. The mail intent's
        // scheme-specific part is the address.
        Intent mail = shadowOf(stops).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@museum.example.com", mail.getData().getSchemeSpecificPart());
        museum.findViewById(R.id.layout_details_contact_web).performClick();
        assertEquals("https://www.example.com/museum", shadowOf(stops).getNextStartedActivity().getData().toString());

        museum.findViewById(R.id.layout_details_contact_number).performClick();
        // Without CALL_PHONE, the tap asks for permissions, and Robolectric records that request
        // as a start with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(stops).getNextStartedActivity().getAction());

        // Once granted on the application, the same tap dials the stop's number. The number is
        // given in its tel: URI with its spaces unchanged.
        shadowOf(LMDApplication.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        museum.findViewById(R.id.layout_details_contact_number).performClick();
        Intent dial = shadowOf(stops).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+995 32 200 00 02", dial.getData().toString());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void toursAreAskedForTheStoredCityAndKeptOnlyForTheCategory() throws Exception {
        // Region 301 is stored as a city and lists one walk. Region 10 with category 32 lists
        // nothing, and the error text stays empty, so an empty answer is not shown as an error.
        region(301, true);
        assertEquals("[Kutaisi walk]", rowNames(openList(32, 0L)).toString());
        region(10, false);
        ToursListActivity none = openList(32, 0L);
        assertEquals("[]", rowNames(none).toString());
        assertEquals("", text(none, R.id.tv_error));
    }

    @Test
    public void failedToursRequestShowsTheErrorInPlaceOfTheList() throws Exception {
        region(1, false);
        // With the server stopped before the list opens, the tours request fails, and the error
        // text takes the list's place.
        backend.server.stop();
        assertFalse(text(openList(32, 0L), R.id.tv_error).isEmpty());
    }

    @Test
    public void stopPagesOfADownloadedTourUseTheDownloadId() throws Exception {
        TourDetailsActivity details = openDetails(7L);
        for (int locationId : new int[]{1, 2}) {
            // With a download id, the stop pages are expected to play audio from files named like
            // this under the app's external podcasts folder. ShadowMediaPlayer needs media info
            // registered for each data source before it can prepare it: here 3000 ms long with no
            // preparation delay.
            String file = LMDApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + "/audio_" + locationId + "_en.mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        TourLocationActivity stops = openStop(details, "National Museum");
        page(stops, "National Museum").findViewById(R.id.layout_get_direction).performClick();
        assertEquals(7L, shadowOf(stops).getNextStartedActivity().getLongExtra("downloadId", 0));
    }

    @Test
    public void aTourKeptFromBeforeWithoutStopsOrCoordinatesLeavesTheNextDetailsMapWorking() throws Exception {
        // Two leftover tours are tried in turn: one with no stops, and one whose only stop has an
        // id but no coordinates. Either way, the details of tour 1 opened next must still place
        // all three markers.
        LocationDetailsModel nowhere = new LocationDetailsModel();
        nowhere.setLocationId(1);
        for (LocationDetailsModel[] stops : new LocationDetailsModel[][]{{}, {nowhere}}) {
            GetTourDetailsResponse kept = new GetTourDetailsResponse();
            kept.setLocations(new ArrayList<>(Arrays.asList(stops)));
            LocationsManager.getInstance().setCurrentTour(kept);
            assertEquals(3, map(openDetails(0L), R.id.map_view).getMarkers().size());
        }
    }

    @Test
    public void tourRowOfAStopWithoutImagesShowsThePlaceholderNotARecycledPoster() throws Exception {
        TourDetailsActivity details = openDetails(0L);
        RecyclerView rows = (RecyclerView) details.findViewById(R.id.tecycler_tour_locations);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // A holder is made outside the list's own rows, so the same holder can be bound twice in a
        // row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        ImageView poster = (ImageView) holder.itemView.findViewById(R.id.img_bookmark_poster);
        adapter.bindViewHolder(holder, 0);
        // Waits until the first stop's poster has replaced the placeholder. Binding the holder
        // again then shows whether the placeholder comes back for the stop with an empty gallery.
        TestSupport.waitFor(() -> shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.def_image);
        LocationsManager.getInstance().getCurrentTour().getLocations().get(1).setImageGallery(new ArrayList<>());
        adapter.bindViewHolder(holder, 1);
        assertEquals(R.drawable.def_image, shadowOf(poster.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stopPagesWithoutGalleryCategoriesOrCoordinatesOpenAndLinkTheMap() throws Exception {
        // BrowseJobsTest.here is given 41.69, 44.80 before the details open. The distance text
        // read later is then expected not to be in miles.
        BrowseJobsTest.here(41.69, 44.80);
        TourDetailsActivity details = openDetails(0L);
        List<LocationDetailsModel> tour = LocationsManager.getInstance().getCurrentTour().getLocations();
        // The third stop loses its latitude. Notifying the adapter and idling rebinds the rows
        // with that change.
        tour.get(2).setLatitude(null);
        ((RecyclerView) details.findViewById(R.id.tecycler_tour_locations)).getAdapter().notifyDataSetChanged();
        idle();
        TourLocationActivity stops = openStop(details, "National Museum");
        // These changes come after the stop pages are built, so they reach the pages only when the
        // pages read the tour again on a tap. The map and the directions are then expected to send
        // an empty poster and no catId.
        tour.get(0).setImageGallery(null);
        tour.get(1).setImageGallery(null);
        tour.get(1).setCategoryIds(new ArrayList<>());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        page(stops, "National Museum").findViewById(R.id.iv_map_snapshot).performClick();
        assertEquals("", shadowOf(stops).getNextStartedActivity().getStringExtra("poster"));
        page(stops, "Old Town Supra").findViewById(R.id.layout_get_direction).performClick();
        Intent directions = shadowOf(stops).getNextStartedActivity();
        assertEquals("", directions.getStringExtra("poster"));
        assertFalse(directions.hasExtra("catId"));

        stops.findViewById(R.id.tv_next).performClick();
        idle();
        // The text is read here, but its assert waits until after the cleanup below, so a failing
        // assert still leaves no altered tour behind.
        String distance = text(page(stops, "Narikala Fortress"), R.id.txt_locaiton_details_distance);
        // The altered tour is not left for the map of a later test. The stop pages' window goes
        // first, so that no frame of a later test measures their pager without a tour.
        stops.getWindowManager().removeViewImmediate(stops.getWindow().getDecorView());
        LocationsManager.getInstance().setCurrentTour(null);
        assertFalse(distance.contains("miles"));
    }

    @Test
    public void stopPageViewMadeAgainReleasesItsFormerPlayer() throws Exception {
        TourLocationActivity stops = openStop(0L, "National Museum");
        View museum = page(stops, "National Museum");
        // Playing first means the fragment holds a player before its view is made again.
        museum.findViewById(R.id.playButton).performClick();
        Fragment fragment = null;
        // The fragment is found by comparing its view with the page found by name.
        for (Fragment shown : stops.getFragmentManager().getFragments()) {
            fragment = shown.getView() == museum ? shown : fragment;
        }
        // The player is read from the fragment's private field, to compare the player from before
        // with the one after.
        Field field = TourLocationFragment.class.getDeclaredField("mplayer");
        field.setAccessible(true);
        MediaPlayer former = (MediaPlayer) field.get(fragment);
        // commitNow runs detach and attach at once, so the fragment's view is destroyed and made
        // again before the asserts. The old player must then be released (state END), and the
        // field must hold a different player.
        stops.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        stops.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(former).getState());
        assertTrue(field.get(fragment) != former);
    }

    // ------------------------------------------------------------------ helpers

    private static void region(int id, boolean isCity) {
        // Both preferences are set each time. The tours request is expected to go out for these,
        // as toursAreAskedForTheStoredCityAndKeptOnlyForTheCategory checks.
        Utils.savePreference("RegionId", id);
        Utils.savePreference("IsCity", isCity);
    }

    /** ToursListActivity as ChildCategoriesActivity starts it, after the tours answer. */
    private static ToursListActivity openList(int catId, long downloadId) throws Exception {
        return openList(new Intent(LMDApplication.getInstance(), ToursListActivity.class)
                .putExtra("CatId", catId).putExtra("categoryName", "Tours")
                .putExtra("downloadId", downloadId).putExtra("RegionName", "Region"));
    }

    private static ToursListActivity openList(Intent intent) throws Exception {
        final ToursListActivity list = Robolectric.buildActivity(ToursListActivity.class, intent).setup().get();
        // The spinner goes GONE once the answer is handled. The extra 100 ms of looper time lets
        // delayed posted work run before the rows are read.
        TestSupport.waitFor(() -> list.findViewById(R.id.progress_bar_loading).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /** TourDetailsActivity for tour 1 as ToursListActivity starts it, after the details answer. */
    private static TourDetailsActivity openDetails(long downloadId) throws Exception {
        // Always tour 1 in category 32. Only the download id varies, and it is passed on to the
        // stop pages and directions.
        Intent intent = new Intent(LMDApplication.getInstance(), TourDetailsActivity.class)
                .putExtra("tourId", 1).putExtra("CatId", 32).putExtra("categoryName", "City walks")
                .putExtra("downloadId", downloadId).putExtra("RegionName", "Tbilisi");
        final TourDetailsActivity details = Robolectric.buildActivity(TourDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return details;
    }

    private static TourLocationActivity openStop(long downloadId, String name) throws Exception {
        return openStop(openDetails(downloadId), name);
    }

    /** Taps the stop's row in the details and starts the stop pages as the details do. */
    private static TourLocationActivity openStop(TourDetailsActivity details, String name) throws Exception {
        // Reads the current tour that openDetails loaded, so it must follow openDetails. Each stop
        // with an audio URL gets media info so ShadowMediaPlayer can prepare it; stops without one
        // are skipped.
        for (LocationDetailsModel stop : LocationsManager.getInstance().getCurrentTour().getLocations()) {
            if (stop.getAudioUrl() != null) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stop.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
        }
        clickRow((RecyclerView) details.findViewById(R.id.tecycler_tour_locations), name);
        Intent intent = shadowOf(details).getNextStartedActivity();
        TourLocationActivity stops = Robolectric.buildActivity(TourLocationActivity.class, intent).setup().get();
        // Idling lets the pager create and lay out its pages before page() looks for them.
        idle();
        return stops;
    }

    private static void clickRow(RecyclerView list, String text) {
        // Only rows laid out as children are searched, so the row must be on screen. Idling after
        // the click lets the start be recorded.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.visibleTexts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // The error lists what the list did show, to tell a missing row from a wrong name.
        throw new AssertionError(text + " not in " + TestSupport.visibleTexts(list));
    }

    private static List<String> rowNames(ToursListActivity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_tours_list);
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are counted, and an empty list gives "[]".
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_tour_name)).getText().toString());
        }
        return names;
    }

    /** The stop page whose name is shown. */
    private static View page(TourLocationActivity stops, String name) {
        ViewGroup pager = (ViewPager) stops.findViewById(R.id.view_pager_locations);
        // Only pages the pager currently holds as children are searched. A page paged far enough
        // away is not found and raises the error.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.txt_location_details_name)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError(name + " has no page");
    }

    private static void assertPage(TourLocationActivity stops, String title, String number, int previous, int next) {
        // Idling first lets paging and title updates settle. The shown number counts from 1, and
        // the pager's current item counts from 0, so "3" means item 2.
        idle();
        assertEquals(title, stops.getTitle().toString());
        assertEquals(number, text(stops, R.id.tv_position));
        assertEquals(previous, stops.findViewById(R.id.tv_pervious).getVisibility());
        assertEquals(next, stops.findViewById(R.id.tv_next).getVisibility());
        ViewPager pager = (ViewPager) stops.findViewById(R.id.view_pager_locations);
        assertEquals(Integer.parseInt(number) - 1, pager.getCurrentItem());
    }

    private static GoogleMap map(Activity activity, int mapId) throws Exception {
        final List<GoogleMap> maps = new ArrayList<>();
        ((MapView) activity.findViewById(mapId)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                maps.add(googleMap);
            }
        });
        TestSupport.waitFor(() -> !maps.isEmpty());
        return maps.get(0);
    }

    private static int bookmarkIcon(TourLocationActivity stops) {
        // Idling first lets the menu be rebuilt after the toggle. The icon is then named by the
        // resource id it was created from.
        idle();
        ActionMenuItemView item = (ActionMenuItemView) stops.getWindow().getDecorView().findViewById(R.id.menu_tour_location_detail_bookmark);
        return shadowOf(item.getItemData().getIcon()).getCreatedFromResId();
    }

    private static int playIcon(View page) {
        return shadowOf(((ImageView) page.findViewById(R.id.playButton)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
