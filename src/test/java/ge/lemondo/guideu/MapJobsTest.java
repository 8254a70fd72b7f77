/*
 * Robolectric tests of the map tab's markers and filters, the directions screen and its permission
 * path, the tour maps, the map previews on place and tour-stop screens, and the places list when
 * location is switched off. Each test starts from setUp, which prepares the database, registers
 * fake media for every place's audio, starts MainActivity and waits until LocationsManager holds
 * data and is no longer updating. Tests reach a screen's GoogleMap through mapOf and find markers
 * by the location id in each marker's MapMarkerEntity tag. Location comes from the shadow
 * LocationManager and permission grants from the shadow application, so tests that need a position
 * must grant permission and simulate a fix before opening the screen.
 */
package ge.lemondo.guideu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.db.LMDDBHelper;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.LocationsActivity;
import ge.lemondo.guideu.ui.activities.LocationsDetailsActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.activities.MapsActivity;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.map.entities.MapMarkerEntity;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourDetailsActivity;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourLocationActivity;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourMapActivity;

import io.swagger.client.model.CategoryResponseListModel;
import io.swagger.client.model.LocationDetailsModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map tab, the maps screen with its route, the tour map and the map previews, against the
 * backend replacement (home region 1 Tbilisi; places 2 and 8 sell the card; tour 2 is a hike).
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * The backend replacement serves the places, tours, routes and audio files these tests read.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    /**
     * Set in setUp, so every test already has a started main screen whose data has loaded.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs the helper's upgrade step by hand on each test's database; the download test later
        // takes the first stored download as its own.
        LMDDBHelper db = LMDDBHelper.getDB(false);
        db.onUpgrade(db.getWritableDatabase(), 1, 1);
        // Drops any language listener that an earlier test's activity left on the shared
        // singleton.
        LocationsManager.getInstance().setLanguageChangedListener(null);
        // This static flag survives between tests, so it is reset to false here.
        Constants.ConstValues.IS_DOWNLOAD_VIEW = false;
        Utils.savePreference("firstRun", false);
        Utils.savePreference(Constants.ConstStrings.REGION_ID, 1);
        // For places 1 to 8, registers a 3000 ms clip with no preparation delay for both the
        // online source (the base path with /v1 replaced, e.g. …/files/audio/loc_3_en.wav) and the
        // offline file in the podcasts directory, so ShadowMediaPlayer can prepare either one.
        for (int id = 1; id <= 8; id++) {
            String online = backend.server.basePath().replace("/v1", "/files/audio/loc_" + id + "_en.wav");
            String offline = LMDApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + "/" + UIUtils.getAudioName(id, "en");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(online), new ShadowMediaPlayer.MediaInfo(3000, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(offline), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Asks main to load its data and waits until the manager has data and is no longer
        // updating, so the marker counts below are stable.
        main.getData(false);
        TestSupport.waitFor(() -> LocationsManager.getInstance().haveData()
                && !LocationsManager.getInstance().getLocationsUpdating());
    }

    @Test
    public void mapTabShowsEveryPlaceWithItsCategoryIconByRegion() throws Exception {
        GoogleMap map = mapOf(main.findViewById(R.id.map_guide));
        // All eight places get a marker; place 1 is expected to use the region icon set and place
        // 4 the plain category icons.
        TestSupport.waitFor(() -> map.getMarkers().size() == 8);
        assertIcon(map, 1, LocationsManager.getInstance().mapIconsRegion);
        assertIcon(map, 4, LocationsManager.getInstance().mapIcons);
    }

    @Test
    public void tappingAMarkerOpensThePlaceAndItsSeenMarkShowsOnReturn() throws Exception {
        View mapView = main.findViewById(R.id.map_guide);
        GoogleMap map = mapOf(mapView);
        TestSupport.waitFor(() -> markerOf(map, 4) != null);
        // Tapping marker 4 starts LocationsDetailsActivity with LocId 4.
        tap(mapView, map, markerOf(map, 4));

        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(4, details.getIntExtra("LocId", 0));
        LocationsDetailsActivity place = Robolectric.buildActivity(LocationsDetailsActivity.class, details).setup().get();
        // After the place is marked as seen, pausing and resuming main makes the map redraw marker
        // 4 with the seen icon.
        place.findViewById(R.id.txt_mark_as_seen).performClick();
        mainController.pause().resume();
        assertIcon(map, 4, LocationsManager.getInstance().mapIconsSeen);
    }

    @Test
    public void categoryFilterShowsTheChosenCategoryWithItsChildren() throws Exception {
        GoogleMap map = mapOf(main.findViewById(R.id.map_guide));
        main.findViewById(R.id.btn_map_filter).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_map_filter).getVisibility());
        GridView grid = (GridView) main.findViewById(R.id.grid_map_categories_filter);
        // Grid position 1 is the "Food & drink" parent category; choosing it keeps its child
        // categories' places 3 and 6.
        int food = 1; // Restaurants and Cafés hold places 3 and 6
        assertEquals("Food & drink", ((CategoryResponseListModel) grid.getItemAtPosition(food)).getName());
        grid.performItemClick(grid.getChildAt(food), food, grid.getItemIdAtPosition(food));
        // The chosen cell is checked through a freshly built view at that position, which must use
        // the accent colour.
        TextView cell = (TextView) grid.getAdapter().getView(food, null, grid).findViewById(R.id.txt_map_categories_name);
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), cell.getCurrentTextColor());
        assertEquals(2, map.getMarkers().size());
        assertTrue(markerOf(map, 3) != null && markerOf(map, 6) != null);

        // Show-all restores all eight markers and hides the filter panel.
        main.findViewById(R.id.btn_map_filter_show_all).performClick();
        assertEquals(8, map.getMarkers().size());
        assertEquals(View.GONE, main.findViewById(R.id.layout_map_filter).getVisibility());
    }

    @Test
    public void whereToGetACardShowsOnlyTheSalePointsUntilClosed() throws Exception {
        GoogleMap map = mapOf(main.findViewById(R.id.map_guide));
        // Where-to-get switches to the map tab and leaves only the two card sale points, places 2
        // and 8; closing the panel restores all eight markers.
        main.findViewById(R.id.btn_where_to_get_one).performClick();
        assertEquals(MainActivity.TAB_MAP, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_where_to_get_card).getVisibility());
        assertEquals(2, map.getMarkers().size());
        assertTrue(markerOf(map, 2) != null && markerOf(map, 8) != null);

        main.findViewById(R.id.btn_where_to_get_card_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layout_where_to_get_card).getVisibility());
        assertEquals(8, map.getMarkers().size());
    }

    @Test
    public void directionsDrawTheRouteFromTheCurrentLocationToThePlace() throws Exception {
        // Permission and a fix must be in place before the place opens, so the directions screen
        // starts from this position.
        grantLocation();
        setLocation(41.7151, 44.8271);
        // Opens place 7 with download id 0; the directions button starts MapsActivity, which is
        // then built from that intent.
        LocationsDetailsActivity place = openPlace(7, 0);
        place.findViewById(R.id.layout_get_direction).performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(place).getNextStartedActivity()).setup().get();
        GoogleMap map = mapOf(maps.findViewById(R.id.map_maps));

        // The route is a single polyline from the simulated position to place 7 at 42.277,
        // 42.7045, where the place's marker also sits, and the route info line is shown.
        TestSupport.waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertNear(41.7151, 44.8271, route.get(0));
        assertNear(42.277, 42.7045, route.get(route.size() - 1));
        assertNear(42.277, 42.7045, map.getMarkers().get(0).getPosition());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.txt_maps_route_info).getVisibility());
    }

    @Test
    public void directionsWithoutALocationAskForThePermissionOrSaySo() throws Exception {
        Intent intent = new Intent(main, MapsActivity.class);
        // The target comes only from the LAT and LNG extras and showDirection, with no permission
        // granted.
        intent.putExtra("LAT", (Double) 42.277);
        intent.putExtra("LNG", (Double) 42.7045);
        intent.putExtra("showDirection", true);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Idling lets the screen ask for permission; fine location must be the first one
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(maps).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        grantLocation();
        // Both permissions are reported as granted while no fix has been simulated, so the screen
        // shows its no-location text instead of a route.
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.maps_no_location), ((TextView) maps.findViewById(R.id.txt_maps_route_info)).getText().toString());
    }

    @Test
    public void hikingTourMapShowsItsStopsAndItsTrail() throws Exception {
        Intent intent = new Intent(main, TourMapActivity.class);
        // Tour 2 is the hike: its map shows three stop markers and an eight-point trail whose
        // first two points are fixed by the backend.
        intent.putExtra("tourId", (Integer) 2);
        intent.putExtra("is_hiking", true);
        TourMapActivity tourMap = Robolectric.buildActivity(TourMapActivity.class, intent).setup().get();
        GoogleMap map = mapOf(tourMap.findViewById(R.id.map_tour));
        TestSupport.waitFor(() -> map.getMarkers().size() == 3);
        List<LatLng> trail = map.getPolylines().get(0).getPoints();
        assertEquals(8, trail.size());
        assertNear(42.0326, 45.377, trail.get(0));
        assertNear(41.95, 45.47, trail.get(1));
    }

    @Test
    public void tourDetailsMapShowsTheCurrentToursStopsWithoutATrail() throws Exception {
        Intent intent = new Intent(main, TourDetailsActivity.class);
        intent.putExtra("tourId", 1);
        TourDetailsActivity details = Robolectric.buildActivity(TourDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        // The snapshot on tour 1's details opens TourMapActivity for the current tour, which shows
        // its three stops and, unlike the hike, no trail.
        details.findViewById(R.id.iv_map_snapshot).performClick();
        TourMapActivity tourMap = Robolectric.buildActivity(TourMapActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        GoogleMap map = mapOf(tourMap.findViewById(R.id.map_tour));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, map.getMarkers().size());
        assertEquals(0, map.getPolylines().size());
    }

    @Test
    public void downloadedPlacePreviewShowsThePlaceThenItsSnapshotOpensTheMap() throws Exception {
        Intent category = new Intent(main, LocationsActivity.class);
        category.putExtra("CatId", 12);
        category.putExtra(Constants.ConstStrings.CATEGORY_NAME, "Museums");
        LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, category).setup().get();
        // The download button sits in the action bar's custom view; it opens a dialog, whose
        // download button is pressed once it has been inflated.
        list.getSupportActionBar().getCustomView().findViewById(R.id.btn_download).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_download) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_download).performClick();
        // The "Data Downloaded" toast marks the end of the download, after which its id is read
        // from the database.
        TestSupport.waitFor(() -> "Data Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        long downloadId = DBWorker.getDownloads().get(0).getId();

        // Opening place 2 with that download id shows the offline preview at place 2's
        // coordinates.
        LocationsDetailsActivity place = openPlace(2, downloadId);
        assertPreviewOpensMap(place, place.findViewById(R.id.map_details), 41.6953, 44.801);
    }

    @Test
    public void tourStopPreviewShowsTheStopThenItsSnapshotOpensTheMap() throws Exception {
        Intent intent = new Intent(main, TourDetailsActivity.class);
        intent.putExtra("tourId", 1);
        TourDetailsActivity details = Robolectric.buildActivity(TourDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        Intent stop = new Intent(main, TourLocationActivity.class);
        stop.putExtra("position", 0);
        TourLocationActivity stopScreen = Robolectric.buildActivity(TourLocationActivity.class, stop).setup().get();
        // The expected coordinates are taken from the first stop of the tour LocationsManager
        // holds as current, which TourDetailsActivity loaded.
        LocationDetailsModel first = LocationsManager.getInstance().getCurrentTour().getLocations().get(0);
        assertPreviewOpensMap(stopScreen, stopScreen.findViewById(R.id.map_details), first.getLatitude(), first.getLongitude());
    }

    @Test
    public void placesListWithLocationOffOpensTheLocationSettingsThenTheFirstFixFillsIn() throws Exception {
        grantLocation();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With location switched off, the places list asks for the location settings screen with
        // request code 1000.
        shadowOf(lm).setLocationEnabled(false);
        Intent category = new Intent(main, LocationsActivity.class);
        category.putExtra("CatId", 11);
        LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, category).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1000, settings.requestCode);

        // Switching location back on, simulating a position and a first GNSS fix lets the list
        // pick up the current location and show distances in miles.
        shadowOf(lm).setLocationEnabled(true);
        setLocation(41.69, 44.81);
        shadowOf(lm).simulateGnssStatusFirstFix(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(41.69, list.getCurrentLocation().getLatitude(), 1e-9);
        assertTrue(TestSupport.visibleTexts(list.findViewById(R.id.lits_of_locations)).toString().contains("miles away"));
    }

    /**
     * A preview has one marker, with the camera centred on it. After 1600 ms of main-looper time
     * the live map is hidden and a snapshot image is shown, and clicking the snapshot opens
     * MapsActivity at the same latitude with showDirection false; the default of true makes a
     * missing extra fail.
     */
    private void assertPreviewOpensMap(android.app.Activity screen, View mapView, double lat, double lng) throws Exception {
        GoogleMap map = mapOf(mapView);
        TestSupport.waitFor(() -> map.getMarkers().size() == 1);
        assertNear(lat, lng, map.getMarkers().get(0).getPosition());
        assertNear(lat, lng, map.getCameraPosition().target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        View snapshot = screen.findViewById(R.id.iv_map_snapshot);
        assertEquals(View.VISIBLE, snapshot.getVisibility());
        assertEquals(View.GONE, mapView.getVisibility());
        snapshot.performClick();
        Intent maps = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals(lat, maps.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(false, maps.getBooleanExtra("showDirection", true));
    }

    /**
     * A download id of 0 is passed when the place is opened online; the method returns only once
     * the details content is visible.
     */
    private LocationsDetailsActivity openPlace(int locId, long downloadId) throws Exception {
        Intent intent = new Intent(main, LocationsDetailsActivity.class);
        intent.putExtra("LocId", locId);
        intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, downloadId);
        LocationsDetailsActivity place = Robolectric.buildActivity(LocationsDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> place.findViewById(R.id.layout_details_content).getVisibility() == View.VISIBLE);
        return place;
    }

    /**
     * Grants both location permissions to the application, which every screen built afterwards
     * sees.
     */
    private void grantLocation() {
        shadowOf(LMDApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The fix is stamped with the current time and delivered through the GPS provider of the
     * shadow LocationManager.
     */
    private void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * getMapAsync reports the map through a callback, so the map is collected into a list and the
     * method waits until the callback has run.
     */
    private static GoogleMap mapOf(View mapView) throws Exception {
        List<GoogleMap> maps = new ArrayList<>();
        ((MapView) mapView).getMapAsync(maps::add);
        TestSupport.waitFor(() -> !maps.isEmpty());
        return maps.get(0);
    }

    /**
     * Matches markers through their MapMarkerEntity tag and returns null when no marker belongs to
     * that place, so callers can wait on it.
     */
    private static Marker markerOf(GoogleMap map, int locationId) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof MapMarkerEntity && ((MapMarkerEntity) marker.getTag()).getLocationId() == locationId) {
                return marker;
            }
        }
        return null;
    }

    /** The place's marker shows its first category's icon of the given set (once loaded icons are in). */
    private static void assertIcon(GoogleMap map, int locationId, Map<Integer, BitmapDescriptor> icons) throws Exception {
        Marker marker = markerOf(map, locationId);
        // The icon is looked up for the place's first category; the not-null check stops the
        // comparison below from passing as null equals null.
        int category = ((MapMarkerEntity) marker.getTag()).getCategoryIds().get(0);
        assertNotNull(icons.get(category));
        TestSupport.waitFor(() -> markerOf(map, locationId).getIcon() == icons.get(category));
    }

    /** Centres the map on the marker and taps the middle of its icon. */
    private static void tap(View mapView, GoogleMap map, Marker marker) {
        // After the camera move, the marker's position lies at the centre of the view; the tap
        // point is 10 px above that centre.
        map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f - 10;
        // A down and an up event at the same point, 10 ms apart, form the tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A tolerance of 1e-4 degrees is roughly 11 m of latitude.
     */
    private static void assertNear(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-4);
        assertEquals(lng, point.longitude, 1e-4);
    }
}
