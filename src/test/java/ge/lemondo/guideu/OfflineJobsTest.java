/*
 * Drives the offline features through real activities under Robolectric: downloading a category
 * from LocationsActivity's size dialog, listing, opening and deleting downloads, bookmarks online
 * and offline, seen marks, and the audio guide on the details screen and on a tour stop. setUp
 * resets the database and static state, stores region 1 (Tbilisi) as chosen, starts MainActivity
 * and waits until LocationsManager holds its data, then registers a 3-second media file for
 * location 2's streamed English audio. The helpers open each screen with the same intent extras
 * the app uses, and either idle the main looper or poll with TestSupport.waitFor before reading
 * views. Results of child activities are passed back to main by hand with receiveResult, and
 * stopping the backend server stands in for being offline.
 */
package ge.lemondo.guideu;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.db.LMDDBHelper;
import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.core.models.Downloads;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.BookmarksActivity;
import ge.lemondo.guideu.ui.activities.DownloadsActivity;
import ge.lemondo.guideu.ui.activities.LocationsActivity;
import ge.lemondo.guideu.ui.activities.LocationsDetailsActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.navigation.tours.activities.TourLocationActivity;
import ge.lemondo.guideu.ui.navigation.tours.adapters.TourLocationPagerAdapter;
import io.swagger.client.model.DownloadLocationsResponse;
import io.swagger.client.model.GetTourDetailsResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline downloads, the downloads list, bookmarks, seen marks and the audio guide, through the
 * screens against the backend replacement (region Tbilisi: category 11 holds location 1, category
 * 12 location 2).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    /**
     * Some tests stop this server so that screens can only read from the database.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    /**
     * Built in setUp; openCategory copies its download id and region name, so main's mode decides
     * how category screens open.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets the database before each test, since the tests count downloads and rows from
        // zero.
        LMDDBHelper db = LMDDBHelper.getDB(false);
        db.onUpgrade(db.getWritableDatabase(), 1, 1);
        // Singletons and static flags outlive each activity and test, so the listener and the
        // download-view flag are cleared here.
        LocationsManager.getInstance().setLanguageChangedListener(null);
        Constants.ConstValues.IS_DOWNLOAD_VIEW = false;
        // Skips the first-run path and stores Tbilisi (region 1) as the chosen region, the same
        // way the app stores a choice.
        Utils.savePreference("firstRun", false);
        Utils.savePreference(Constants.ConstStrings.REGION_ID, 1);
        Utils.savePreference(Constants.ConstStrings.REGION_NAME_EN, "Tbilisi");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loads the region's data and waits until it is present and no update is still running, so
        // screens opened later find locations.
        main.getData(false);
        TestSupport.waitFor(() -> LocationsManager.getInstance().haveData()
                && !LocationsManager.getInstance().getLocationsUpdating());
        // The stream URL is the API base path with "/v1" replaced by the audio file path;
        // MediaInfo gives a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.server.basePath().replace("/v1", "/files/audio/loc_2_en.wav")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void downloadCategoryAsksWithSizeSavesItAndQueuesAudioAndImages() throws Exception {
        ((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi switched off just above, the dialog must speak of mobile data and show the
        // Wi-Fi hint.
        Dialog dialog = askDownload(12, "Museums");
        // The size is a two-decimal figure under 1 MB for this one-location category.
        assertTrue(((TextView) dialog.findViewById(R.id.txt_mb)).getText().toString()
                .matches("0\\.\\d\\d MB of your storage and mobile data will be used\\."));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_download_with_wifi).getVisibility());
        dialog.findViewById(R.id.btn_alert_download).performClick();

        List<Downloads> downloads = DBWorker.getDownloads();
        assertEquals(1, downloads.size());
        assertEquals("Tbilisi", downloads.get(0).getPlaceName());
        assertEquals("Museums", downloads.get(0).getCategoryName());
        // Exactly one system download is queued: the English audio of location 2, the only
        // location in Museums.
        assertEquals(1, shadowOf(LMDApplication.getInstance().getDownloadManager()).getRequestCount());
        DownloadManager.Request audio = shadowOf(LMDApplication.getInstance().getDownloadManager()).getRequest(0);
        assertTrue(shadowOf(audio).getUri().toString().endsWith("/files/audio/loc_2_en.wav"));
        // The toast comes when the image prefetch ends, so the download is complete only after
        // this wait.
        TestSupport.waitFor(() -> "Data Downloaded".equals(ShadowToast.getTextOfLatestToast()));

        // Saved: the same category now counts as downloaded and is not asked for again.
        LocationsActivity again = openCategory(12, "Museums");
        assertEquals(R.drawable.icon_appbar_download_selected, shadowOf(downloadButton(again).getDrawable()).getCreatedFromResId());
        // Clears earlier dialogs and lets a second pass so that any dialog the tap opened would be
        // caught.
        ShadowDialog.reset();
        downloadButton(again).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadsListOpensACategoryDownloadOfflineFromTheDatabase() throws Exception {
        // Rows are expected in save order, with the category and then the place as their first two
        // texts.
        downloadCategory(11, "Historic sites");
        downloadCategory(12, "Museums");
        DownloadsActivity downloads = openDownloads();
        RecyclerView list = (RecyclerView) downloads.findViewById(R.id.lv_downloads);
        assertEquals(Arrays.asList("Historic sites", "Tbilisi"), TestSupport.visibleTexts(row(list, 0)).subList(0, 2));
        assertEquals(Arrays.asList("Museums", "Tbilisi"), TestSupport.visibleTexts(row(list, 1)).subList(0, 2));
        row(list, 1).performClick();

        // Titled with the download's place, whatever region is chosen now.
        Utils.savePreference(Constants.ConstStrings.REGION_NAME_EN, "Kakheti");
        // Builds the screen that the row click started, from that click's intent.
        LocationsActivity offline = Robolectric.buildActivity(LocationsActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        // The title comes from the download's place, so changing the region name just above must
        // not show.
        assertEquals("Tbilisi\nMuseums", ((TextView) offline.getSupportActionBar().getCustomView().findViewById(R.id.txt_action_bar_title)).getText().toString());
        // The offline list holds only what the Museums download saved.
        assertEquals(Arrays.asList("National Museum"), names(offline, R.id.lits_of_locations));
        assertEquals(R.drawable.icon_appbar_download_selected, shadowOf(downloadButton(offline).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void categoryDownloadsOfTwoCitiesAreKeptApartAndEachOpensItsOwnPlaces() throws Exception {
        // Two cities (ids 201 and 202, flagged as cities) each get their own download of the same
        // category 11.
        city(201, "Telavi");
        downloadCategory(11, "Historic sites");
        city(202, "Sighnaghi");
        downloadCategory(11, "Historic sites");

        // After switching back to Telavi, Historic sites must count as downloaded for that city as
        // well.
        city(201, "Telavi");
        assertEquals(R.drawable.icon_appbar_download_selected, shadowOf(downloadButton(openCategory(11, "Historic sites")).getDrawable()).getCreatedFromResId());
        DownloadsActivity downloads = openDownloads();
        RecyclerView list = (RecyclerView) downloads.findViewById(R.id.lv_downloads);
        // Each row is paired with the only place its city's download should list.
        String[][] expected = {{"Telavi", "Alaverdi Monastery"}, {"Sighnaghi", "Sighnaghi Town Walls"}};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Arrays.asList("Historic sites", expected[i][0]), TestSupport.visibleTexts(row(list, i)).subList(0, 2));
            // Each row must open its own download's places, not those of the other city.
            row(list, i).performClick();
            LocationsActivity offline = Robolectric.buildActivity(LocationsActivity.class,
                    shadowOf(downloads).getNextStartedActivity()).setup().get();
            assertEquals(Arrays.asList(expected[i][1]), names(offline, R.id.lits_of_locations));
        }
    }

    @Test
    public void regionDownloadReturnsToMainWhichEntersTheDownloadView() throws Exception {
        // A whole-region download: the fetch has no category, and the row has no category id and
        // the name "All".
        final DownloadLocationsResponse[] answer = new DownloadLocationsResponse[1];
        LMDApplication.getInstance().locationApi.v1LocationDownloadGet("en", 1, null, null, r -> answer[0] = r, e -> { });
        TestSupport.waitFor(() -> answer[0] != null);
        Downloads region = new Downloads();
        region.setRegionId(1);
        region.setPlaceName("Tbilisi");
        region.setCategoryName("All");
        long id = DBWorker.saveDownload(region);
        DBWorker.saveLocations(answer[0].getLocations(), id);

        DownloadsActivity downloads = openDownloads();
        // A region row finishes DownloadsActivity instead of starting a screen, handing the choice
        // back to main.
        row((RecyclerView) downloads.findViewById(R.id.lv_downloads), 0).performClick();
        assertTrue(downloads.isFinishing());
        // Passes the finished activity's result code and intent to main as if its request had
        // returned.
        shadowOf(main).receiveResult(new Intent(main, DownloadsActivity.class), shadowOf(downloads).getResultCode(),
                shadowOf(downloads).getResultIntent());
        // Main must switch to the download view with this id and name, and LocationsManager must
        // serve all the saved locations.
        assertTrue(Constants.ConstValues.IS_DOWNLOAD_VIEW);
        assertEquals(id, main.getDownloadId());
        assertEquals("Tbilisi", main.getRegionName());
        assertEquals(answer[0].getLocations().size(), LocationsManager.getInstance().getLocations(null, null).size());
    }

    @Test
    public void deletingADownloadRemovesItsRowsAndAudioAndSeeLocationsReturnsToExplore() throws Exception {
        downloadCategory(12, "Museums");
        // An empty file at the path the app uses for location 2's English audio, so its deletion
        // can be checked.
        File audio = audioFile(2, "en");
        audio.createNewFile();
        DownloadsActivity downloads = openDownloads();
        RecyclerView list = (RecyclerView) downloads.findViewById(R.id.lv_downloads);
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        // Lets the deletion and the list update finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DBWorker.getDownloads().isEmpty());
        // Zeros read every location of every download; none may remain.
        assertTrue(DBWorker.getLocation(0, 0, 0, 0).isEmpty());
        assertFalse(audio.exists());
        View noData = downloads.findViewById(R.id.layout_no_data);
        assertTrue(TestSupport.visibleTexts(noData).contains("No downloads yet"));

        // Moves main off the explore tab so the last assertion proves that "See places" moved it
        // back.
        main.selectTab(MainActivity.TAB_CARD);
        // Passing the result back to main is what switches its tab.
        clickText(noData, "See places");
        shadowOf(main).receiveResult(new Intent(main, DownloadsActivity.class), shadowOf(downloads).getResultCode(),
                shadowOf(downloads).getResultIntent());
        assertEquals(MainActivity.TAB_EXPLORE, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
    }

    @Test
    public void detailsOfADownloadedLocationComeFromTheDatabaseWithWorkingHours() throws Exception {
        long id = downloadCategory(12, "Museums");
        // With the server stopped, the details can only come from the database; the missing audio
        // file is made to throw as the platform's player would.
        backend.server.stop();
        audioNotDownloaded(2);
        LocationsDetailsActivity details = openDetails(2, id);
        List<String> texts = TestSupport.visibleTexts(details.findViewById(R.id.layout_details_content));
        // Name, address and "10%" must all come from the saved row.
        assertTrue(texts.containsAll(Arrays.asList("National Museum", "3 Rustaveli Ave, Tbilisi", "10%")));
        details.findViewById(R.id.layout_working_hours).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView hours = (RecyclerView) details.findViewById(R.id.location_details_working_hours_list);
        // Six rows, matching the six working days that OfflineDataRulesTest reads back for
        // location 2.
        assertEquals(6, hours.getAdapter().getItemCount());
        assertTrue(TestSupport.visibleTexts(hours).contains("10 : 00 - 18 : 00"));
    }

    @Test
    public void bookmarkIsAddedAndRemovedFromTheDetailsScreenAndFromATourStop() throws Exception {
        // Download id 0 opens the details online; the content is hidden until the fetch arrives.
        LocationsDetailsActivity details = openDetails(2, 0);
        TestSupport.waitFor(() -> details.findViewById(R.id.layout_details_content).getVisibility() == View.VISIBLE);
        ImageView bookmark = (ImageView) details.getSupportActionBar().getCustomView().findViewById(R.id.btn_bookmark);
        bookmark.performClick();
        // A tap both stores the bookmark and switches the icon to its selected form.
        assertTrue(DBWorker.locationIsBookMarked(2));
        assertEquals(R.drawable.icon_bookmark_selected, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        // Reopened, the place shows as bookmarked until the icon is tapped.
        LocationsDetailsActivity again = openDetails(2, 0);
        TestSupport.waitFor(() -> again.findViewById(R.id.layout_details_content).getVisibility() == View.VISIBLE);
        ImageView shown = (ImageView) again.getSupportActionBar().getCustomView().findViewById(R.id.btn_bookmark);
        assertEquals(R.drawable.icon_bookmark_selected, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertTrue(DBWorker.locationIsBookMarked(2));
        // On the reopened screen a tap removes the bookmark and restores the plain icon.
        shown.performClick();
        assertFalse(DBWorker.locationIsBookMarked(2));
        assertEquals(R.drawable.icon_bookmark, shadowOf(shown.getDrawable()).getCreatedFromResId());

        GetTourDetailsResponse tour = loadTour();
        // A tour stop at position 0 with no download id; each tap of the menu item toggles the
        // stop's bookmark.
        TourLocationActivity stop = Robolectric.buildActivity(TourLocationActivity.class,
                new Intent(main, TourLocationActivity.class).putExtra("position", 0)).setup().get();
        int stopId = tour.getLocations().get(0).getLocationId();
        shadowOf(stop).clickMenuItem(R.id.menu_tour_location_detail_bookmark);
        assertTrue(DBWorker.locationIsBookMarked(stopId));
        shadowOf(stop).clickMenuItem(R.id.menu_tour_location_detail_bookmark);
        assertFalse(DBWorker.locationIsBookMarked(stopId));
    }

    @Test
    public void bookmarksOnlineAreListedDeletedAndOpened() throws Exception {
        // Two bookmarks, listed by name in the order asserted below.
        DBWorker.saveBookMark(1);
        DBWorker.saveBookMark(2);
        main.openBookmarks();
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = (RecyclerView) bookmarks.findViewById(R.id.lv_bookmarks);
        assertEquals(Arrays.asList("Narikala Fortress", "National Museum"), names(bookmarks, R.id.lv_bookmarks));

        // Deleting the first row removes location 1 from both the list and the database.
        row(list, 0).findViewById(R.id.btn_bookmark_delete).performClick();
        assertEquals(Arrays.asList("National Museum"), names(bookmarks, R.id.lv_bookmarks));
        assertFalse(DBWorker.locationIsBookMarked(1));

        // A tap must start the details screen, whose fetched content then shows the name.
        row(list, 0).performClick();
        Intent open = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(LocationsDetailsActivity.class.getName(), open.getComponent().getClassName());
        LocationsDetailsActivity details = Robolectric.buildActivity(LocationsDetailsActivity.class, open).setup().get();
        TestSupport.waitFor(() -> TestSupport.visibleTexts(details.findViewById(R.id.layout_details_content)).contains("National Museum"));
    }

    @Test
    public void bookmarksOfflineComeFromTheDownloadsAndSeeLocationsReturnsToExplore() throws Exception {
        downloadCategory(12, "Museums");
        // Location 1 is bookmarked but not in the Museums download, so it must not be listed
        // offline.
        DBWorker.saveBookMark(2);
        DBWorker.saveBookMark(1);
        backend.server.stop();
        // No active network as well as no server, so the screen has to take its offline path.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.openBookmarks();
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(Arrays.asList("National Museum"), names(bookmarks, R.id.lv_bookmarks));
        row((RecyclerView) bookmarks.findViewById(R.id.lv_bookmarks), 0).performClick();
        // Registered before the details screen is built, because opening it loads the audio.
        audioNotDownloaded(2);
        LocationsDetailsActivity details = Robolectric.buildActivity(LocationsDetailsActivity.class,
                shadowOf(bookmarks).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.visibleTexts(details.findViewById(R.id.layout_details_content)).contains("National Museum"));

        // Deleting the last bookmark shows the no-data layout with its "See places" link.
        row((RecyclerView) bookmarks.findViewById(R.id.lv_bookmarks), 0).findViewById(R.id.btn_bookmark_delete).performClick();
        // Moved off explore first so the last assertion proves the result brought main back there.
        main.selectTab(MainActivity.TAB_CARD);
        clickText(bookmarks.findViewById(R.id.layout_no_data), "See places");
        shadowOf(main).receiveResult(new Intent(main, BookmarksActivity.class), shadowOf(bookmarks).getResultCode(),
                shadowOf(bookmarks).getResultIntent());
        assertEquals(MainActivity.TAB_EXPLORE, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
    }

    @Test
    public void markAsSeenAndUnseenOnTheDetailsScreen() throws Exception {
        LocationsDetailsActivity details = openDetails(2, 0);
        TextView seen = (TextView) details.findViewById(R.id.txt_mark_as_seen);
        // Marking as seen also raises the map update flag; the top compound drawable (index 1)
        // shows the state.
        seen.performClick();
        assertTrue(DBWorker.locationIsSeen(2));
        assertTrue(Constants.ConstValues.UPDATE_MAP);
        assertEquals(R.drawable.icon_seen_marked, shadowOf(seen.getCompoundDrawables()[1]).getCreatedFromResId());
        // A second tap clears the mark and restores the unmarked icon.
        seen.performClick();
        assertFalse(DBWorker.locationIsSeen(2));
        assertEquals(R.drawable.icon_seen_unmarked, shadowOf(seen.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void audioGuideStreamsOnlineWithPlayPauseScrubberAndTimes() throws Exception {
        LocationsDetailsActivity details = openDetails(2, 0);
        SeekBar scrubber = (SeekBar) details.findViewById(R.id.scrubber);
        // The scrubber takes the 3000 ms duration registered in setUp only once the stream is
        // prepared.
        TestSupport.waitFor(() -> scrubber.getMax() == 3000);
        checkPlayback(details);
    }

    @Test
    public void audioGuidePlaysTheDownloadedFileOfflineAndIsHiddenWithoutIt() throws Exception {
        long id = downloadCategory(12, "Museums");
        File audio = audioFile(2, "en");
        audio.createNewFile();
        // Registers the local file with the same 3000 ms duration so the offline player prepares
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        LocationsDetailsActivity details = openDetails(2, id);
        // Lets preparation finish before the scrubber's maximum is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, ((SeekBar) details.findViewById(R.id.scrubber)).getMax());
        checkPlayback(details);

        // Without the file and with the player made to throw, the audio block is hidden.
        audio.delete();
        audioNotDownloaded(2);
        LocationsDetailsActivity without = openDetails(2, id);
        assertEquals(View.GONE, without.findViewById(R.id.audio_layout).getVisibility());
        // Tapping play with no audio must not crash.
        without.findViewById(R.id.playButton).performClick();
    }

    @Test
    public void tourStopPlaysItsDownloadedAudioOfflineAndHidesItWithoutTheFile() throws Exception {
        long id = downloadCategory(12, "Museums");
        GetTourDetailsResponse tour = loadTour();
        // The first stop's id names its audio file, which is created and registered like the
        // location's.
        int stopId = tour.getLocations().get(0).getLocationId();
        File audio = audioFile(stopId, "en");
        audio.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each call builds a fresh stop page, so the second call sees the deleted file.
        assertEquals(3000, ((SeekBar) tourStopPage(id).findViewById(R.id.scrubber)).getMax());

        audio.delete();
        audioNotDownloaded(stopId);
        assertEquals(View.GONE, tourStopPage(id).findViewById(R.id.audio_layout).getVisibility());
    }

    /** Tour 1 as TourDetailsActivity keeps it for its stop pages. */
    private static GetTourDetailsResponse loadTour() throws Exception {
        final GetTourDetailsResponse[] tour = new GetTourDetailsResponse[1];
        LMDApplication.getInstance().tourApi.v1TourDetailsGet("en", 1, r -> tour[0] = r, e -> { });
        TestSupport.waitFor(() -> tour[0] != null);
        // Stored in LocationsManager before any stop page is built from it.
        LocationsManager.getInstance().setCurrentTour(tour[0]);
        return tour[0];
    }

    /** The first stop's page of TourLocationActivity, started as TourDetailsActivity starts it. */
    private View tourStopPage(long downloadId) {
        // Position 0 picks the first stop; the download id makes the page take its offline path.
        Intent intent = new Intent(main, TourLocationActivity.class).putExtra("position", 0)
                .putExtra(Constants.ConstStrings.DOWNLOAD_ID, downloadId);
        TourLocationActivity stop = Robolectric.buildActivity(TourLocationActivity.class, intent).setup().get();
        // Idling lets the pager create its first fragment before getFragment(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) stop.findViewById(R.id.view_pager_locations);
        return ((TourLocationPagerAdapter) pager.getAdapter()).getFragment(0).getView();
    }

    /** Play shows pause and runs the times and scrubber; pause stops them. */
    private static void checkPlayback(LocationsDetailsActivity details) {
        ImageView play = (ImageView) details.findViewById(R.id.playButton);
        play.performClick();
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // After 1150 ms of playback the current time shows 0:01, the total 3000 ms shows 0:03, and
        // the scrubber is past 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1150));
        assertEquals("0:01", ((TextView) details.findViewById(R.id.txtCurrentDuration)).getText().toString());
        assertEquals("0:03", ((TextView) details.findViewById(R.id.txtTotalDuration)).getText().toString());
        assertTrue(((SeekBar) details.findViewById(R.id.scrubber)).getProgress() >= 1000);
        // Once paused, another 1000 ms must leave the scrubber where it stopped.
        play.performClick();
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        int at = ((SeekBar) details.findViewById(R.id.scrubber)).getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(at, ((SeekBar) details.findViewById(R.id.scrubber)).getProgress());
    }

    /** Downloads a category of the stored region through LocationsActivity; returns its id. */
    private long downloadCategory(int catId, String name) throws Exception {
        Dialog dialog = askDownload(catId, name);
        // Clears the old toast so the wait below sees this download's toast, not the one from a
        // previous download.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_alert_download).performClick();
        // Each download reports the end of its own image prefetch.
        TestSupport.waitFor(() -> "Data Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        List<Downloads> downloads = DBWorker.getDownloads();
        // Takes the last row as the new download, since the list is in save order.
        return downloads.get(downloads.size() - 1).getId();
    }

    /** Taps LocationsActivity's download button and returns the size dialog. */
    private Dialog askDownload(int catId, String name) throws Exception {
        ShadowDialog.reset();
        downloadButton(openCategory(catId, name)).performClick();
        // Waits until the latest dialog is the size dialog, which is the one holding txt_mb.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_mb) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The city chosen as RegionActivity stores it. */
    private static void city(int id, String name) {
        // The city flag is stored along with the id and name.
        Utils.savePreference(Constants.ConstStrings.REGION_ID, id);
        Utils.savePreference(Constants.ConstStrings.IS_CITY, true);
        Utils.savePreference(Constants.ConstStrings.REGION_NAME_EN, name);
    }

    private DownloadsActivity openDownloads() {
        // Downloads is started for a result, so the screen is built from that pending intent.
        main.openDownloads(null);
        return Robolectric.buildActivity(DownloadsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Robolectric's DownloadManager only queues the audio; without the file the platform's
     * MediaPlayer throws FileNotFoundException.
     */
    private void audioNotDownloaded(int locId) {
        // Keyed to the same path that audioFile gives for English audio.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audioFile(locId, "en").getPath()), new FileNotFoundException());
    }

    private LocationsDetailsActivity openDetails(int locId, long downloadId) {
        Intent intent = new Intent(main, LocationsDetailsActivity.class);
        // "LocId" picks the location; a download id of 0 opens it online, and any other id opens
        // it from that download.
        intent.putExtra("LocId", locId);
        intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, downloadId);
        return Robolectric.buildActivity(LocationsDetailsActivity.class, intent).setup().get();
    }

    private File audioFile(int locId, String lang) {
        // The external podcasts directory with UIUtils' name is the path the tests create, delete
        // and register.
        return new File(LMDApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                UIUtils.getAudioName(locId, lang));
    }

    private static View row(RecyclerView list, int position) {
        // Idles first so the RecyclerView has laid out its rows; a position that is not laid out
        // has no holder and throws.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first text of each row, i.e. the location names of a list. */
    private static List<String> names(Activity activity, int listId) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The first visible text of each row is taken as its name.
            names.add(TestSupport.visibleTexts(list.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return names;
    }

    private static void clickText(View root, String text) {
        // Walks the whole tree and clicks every TextView whose text matches exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private LocationsActivity openCategory(int catId, String name) {
        Intent intent = new Intent(main, LocationsActivity.class);
        intent.putExtra("CatId", catId);
        intent.putExtra(Constants.ConstStrings.CATEGORY_NAME, name);
        // Copies main's download id and region name so the category screen opens in main's current
        // mode.
        intent.putExtra(Constants.ConstStrings.DOWNLOAD_ID, main.getDownloadId());
        intent.putExtra(Constants.ConstStrings.REGION_NAME, main.getRegionName());
        return Robolectric.buildActivity(LocationsActivity.class, intent).setup().get();
    }

    private static ImageView downloadButton(AppCompatActivity activity) {
        // The download button sits in the action bar's custom view, not in the menu.
        return (ImageView) activity.getSupportActionBar().getCustomView().findViewById(R.id.btn_download);
    }
}
