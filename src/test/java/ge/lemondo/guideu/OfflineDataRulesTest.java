/*
 * Checks the database rules that offline use depends on: how downloads are keyed and updated in
 * place, how a location's image, working-hour and category rows outlive one download until no
 * download holds the location, how bookmarks are filtered by the current language, how saved flags
 * read back, and how MyDownloadManager reports image prefetch for each download. Each test starts
 * from an upgraded database, fetches region 1's locations from the backend replacement and saves
 * them under a download row through the save helpers. Prefetch progress is collected as (done,
 * percent) pairs and polled until the last pair is marked done.
 */
package ge.lemondo.guideu;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ge.lemondo.guideu.core.db.DBData;
import ge.lemondo.guideu.core.db.DBWorker;
import ge.lemondo.guideu.core.db.LMDDBHelper;
import ge.lemondo.guideu.core.managers.MyDownloadManager;
import ge.lemondo.guideu.core.models.Bookmark;
import ge.lemondo.guideu.core.models.Downloads;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.helpers.Constants;
import io.swagger.client.model.DownloadLocationsResponse;
import io.swagger.client.model.LocationDetailsModel;
import io.swagger.client.model.LocationDetailsWorkingHoursModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the offline data (DBWorker over the app's database, MyDownloadManager) that the
 * offline jobs rest on, with downloads of the backend replacement's region 1 (Tbilisi).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataRulesTest {

    /**
     * Supplies the server that fetch reaches through the app's location API.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void setUp() {
        // Runs the helper's upgrade step on the writable database before each test; assertions
        // such as exactly one download after the first save rely on no rows from earlier tests
        // being left.
        LMDDBHelper db = LMDDBHelper.getDB(false);
        db.onUpgrade(db.getWritableDatabase(), 1, 1);
        // Image URLs that earlier tests saved without starting a download go to a download of their own.
        MyDownloadManager.getInstance().downloadImages(null, 0);
    }

    @Test
    public void childRowsStayUntilTheLastDownloadHoldingTheLocationIsDeleted() throws Exception {
        // The English (0) and Georgian (1) downloads of category 11 hold the same locations, so
        // their child rows are shared rather than kept per download.
        long en = save(0, 11, "Historic sites");
        long ka = save(1, 11, "Historic sites");
        // With the English download gone, location 1 must still read back from the Georgian one
        // with its 2 images, 7 days and category 11.
        DBWorker.deleteDownload(en);
        LocationDetailsModel kept = DBWorker.getLocationDetails(ka, 1);
        assertEquals(2, kept.getImageGallery().size());
        assertEquals(7, kept.getWorkingHours().size());
        assertEquals(Arrays.asList(11), kept.getCategoryIds());

        // Deleting the last holder must empty all four tables; each cursor is closed once it has
        // been counted.
        DBWorker.deleteDownload(ka);
        for (String table : new String[]{DBData.IMAGES_TABLE, DBData.WORKING_HOURS_TABLE, DBData.CATEGORY_LOCATION_TABLE, DBData.LOCATION_TABLE}) {
            Cursor rows = LMDDBHelper.getDB(false).executeQuery("Select * From " + table);
            assertEquals(table, 0, rows.getCount());
            rows.close();
        }
        // Saving after the purge must write the child rows anew, so the gallery has 2 images again
        // and not 0 or 4.
        long again = save(0, 11, "Historic sites");
        assertEquals(2, DBWorker.getLocationDetails(again, 1).getImageGallery().size());
    }

    @Test
    public void aDownloadIsUpdatedInPlacePerRegionCategoryAndLanguage() {
        Downloads museums = download(0, 12, "Museums");
        // A new download gets a positive id; saving the same region, category and language again
        // updates that row and returns 0.
        long first = DBWorker.saveDownload(museums);
        assertTrue(first > 0);
        museums.setPlaceName("Old Tbilisi");
        assertEquals(0, DBWorker.saveDownload(museums));
        assertEquals(1, DBWorker.getDownloads().size());
        assertEquals("Old Tbilisi", DBWorker.getDownloads().get(0).getPlaceName());
        // The updated row keeps its first id and takes the new place name.
        assertEquals(first, DBWorker.getDownloads().get(0).getId());

        // Changing the language and then the category each makes a new key, so each save inserts a
        // row with a larger id: three rows in all.
        museums.setLanguageId(1);
        long georgian = DBWorker.saveDownload(museums);
        museums.setCategoryId(11);
        long historic = DBWorker.saveDownload(museums);
        assertTrue(georgian > first && historic > georgian);
        assertEquals(3, DBWorker.getDownloads().size());
        // The first check matches the Georgian Historic sites download just saved; the second,
        // with 2 and 12, matches none of the three rows.
        assertTrue(DBWorker.downloadExist(1, 1, 11, false));
        assertFalse(DBWorker.downloadExist(1, 2, 12, false));
        // Language id 1 reads back as "ka", the same code that fetch sends for it.
        assertEquals("ka", DBWorker.getDownloadLanguage(georgian));
    }

    @Test
    public void offlineBookmarksAreTheBookmarkedLocationsOfTheDownloadsInTheCurrentLanguage() throws Exception {
        long en = save(0, 12, "Museums");
        long ka = save(1, 12, "Museums");
        // Location 2 is bookmarked twice and location 1 once; location 1 is not in the Museums
        // downloads.
        DBWorker.saveBookMark(2);
        DBWorker.saveBookMark(2);
        DBWorker.saveBookMark(1);

        // One entry only: the duplicate bookmark does not repeat, and location 1 is left out
        // because no download holds it.
        List<Bookmark> english = DBWorker.getBookMarkedLocations();
        assertEquals(1, english.size());
        assertEquals("National Museum", english.get(0).getLocation().getLocationName());
        assertEquals(en, english.get(0).getDownloadId());

        // With the locale set to "ka", the same bookmark resolves through the Georgian download
        // and its translated name.
        Utils.savePreference(Constants.Language.LOCALE, "ka");
        List<Bookmark> georgian = DBWorker.getBookMarkedLocations();
        assertEquals(1, georgian.size());
        assertEquals(ka, georgian.get(0).getDownloadId());
        assertNotEquals("National Museum", georgian.get(0).getLocation().getLocationName());

        // No download exists in Russian, so nothing is listed even though the bookmark is kept.
        Utils.savePreference(Constants.Language.LOCALE, "ru");
        assertTrue(DBWorker.getBookMarkedLocations().isEmpty());

        Utils.savePreference(Constants.Language.LOCALE, "en");
        // The locale is set back to English first so the empty result is caused by the deletion
        // alone.
        DBWorker.deleteBookmark(2);
        assertFalse(DBWorker.locationIsBookMarked(2));
        assertTrue(DBWorker.getBookMarkedLocations().isEmpty());
    }

    @Test
    public void savedFlagsReadBackTheSameInTheListAndTheDetails() throws Exception {
        long id = save(0, 1, "Sights");
        // The list row takes the default image, which is the first of location 1's two gallery
        // images.
        assertTrue(DBWorker.getLocation(0, 0, id, 0).get(0).getImageUrl().endsWith("loc_1_a.png"));

        LocationDetailsModel fortress = DBWorker.getLocationDetails(id, 1);
        assertTrue(fortress.getImageGallery().get(0).getIsDefault());
        assertFalse(fortress.getImageGallery().get(1).getIsDefault());
        // Location 1 is open all day on every day.
        for (LocationDetailsWorkingHoursModel day : fortress.getWorkingHours()) {
            assertTrue(day.getOpen24() && day.getIsWorkingDay());
        }
        List<Boolean> museumDays = new ArrayList<>();
        // Location 2 is never open all day; its first day is closed and the other six are open.
        for (LocationDetailsWorkingHoursModel day : DBWorker.getLocationDetails(id, 2).getWorkingHours()) {
            assertFalse(day.getOpen24());
            museumDays.add(day.getIsWorkingDay());
        }
        assertEquals(Arrays.asList(false, true, true, true, true, true, true), museumDays);
    }

    @Test
    public void eachDownloadPrefetchesOnlyItsOwnImages() throws Exception {
        // Historic sites has two images, so two reports; Restaurants has one, so a single report
        // already at 100 percent.
        List<int[]> first = prefetch(save(0, 11, "Historic sites"));
        assertEquals(2, first.size());
        List<int[]> second = prefetch(save(0, 21, "Restaurants"));
        assertEquals(1, second.size());
        assertEquals(100, second.get(0)[1]);
        // Nothing queued: the download is complete at once.
        assertEquals(100, prefetch(99).get(0)[1]);
    }

    @Test
    public void aSecondDownloadStartedWhileTheFirstIsLoadingLeavesItsCountAlone() throws Exception {
        // Both answers are fetched first so the two saves and prefetch starts follow each other
        // while the first prefetch is still loading.
        DownloadLocationsResponse historic = fetch(0, 11);
        DownloadLocationsResponse restaurants = fetch(0, 21);
        List<int[]> first = startPrefetch(save(historic, 0, 11, "Historic sites"));
        List<int[]> second = startPrefetch(save(restaurants, 0, 21, "Restaurants"));
        TestSupport.waitFor(() -> done(first) && done(second));
        // Two images: halfway, then complete; the second download's one image: complete.
        assertEquals(Arrays.asList(50, 100), Arrays.asList(first.get(0)[1], first.get(1)[1]));
        assertEquals(2, first.size());
        assertEquals(1, second.size());
    }

    /** Runs MyDownloadManager's image prefetch for a saved download: (done, percent) per report. */
    private static List<int[]> prefetch(long downloadId) throws Exception {
        // The reports list fills as the callback runs, and TestSupport.waitFor blocks until its
        // last report is marked done.
        List<int[]> reports = startPrefetch(downloadId);
        TestSupport.waitFor(() -> done(reports));
        return reports;
    }

    /**
     * Returns at once with a list the callback keeps filling; the callback checks that every
     * report names this download, so reports meant for another download fail the test.
     */
    private static List<int[]> startPrefetch(long downloadId) {
        final List<int[]> reports = new ArrayList<>();
        MyDownloadManager.getInstance().downloadImages((id, done, percent) -> {
            assertEquals(downloadId, id);
            reports.add(new int[]{done ? 1 : 0, percent});
        }, downloadId);
        return reports;
    }

    private static boolean done(List<int[]> reports) {
        // An empty list means nothing has been reported yet; only the last report's flag is
        // checked.
        return !reports.isEmpty() && reports.get(reports.size() - 1)[0] == 1;
    }

    /** Saves region 1's locations of a category in a language as LocationsActivity does. */
    private static long save(int languageId, int categoryId, String categoryName) throws Exception {
        // Split into fetch and save so the concurrency test can fetch both answers before saving
        // either.
        return save(fetch(languageId, categoryId), languageId, categoryId, categoryName);
    }

    private static DownloadLocationsResponse fetch(int languageId, int categoryId) throws Exception {
        final DownloadLocationsResponse[] answer = new DownloadLocationsResponse[1];
        // Language 0 is sent as "en" and any other as "ka", for region 1 and the given category;
        // errors are ignored, so a failed call only leaves answer[0] null for waitFor.
        LMDApplication.getInstance().locationApi.v1LocationDownloadGet(languageId == 0 ? "en" : "ka", 1, null, categoryId,
                r -> answer[0] = r, e -> { });
        TestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static long save(DownloadLocationsResponse answer, int languageId, int categoryId, String categoryName) {
        // The download row is saved first because its id is what the location rows are saved
        // under.
        long id = DBWorker.saveDownload(download(languageId, categoryId, categoryName));
        DBWorker.saveLocations(answer.getLocations(), id);
        return id;
    }

    private static Downloads download(int languageId, int categoryId, String categoryName) {
        // Region 1 and the place name Tbilisi are fixed, so only language and category vary
        // between downloads.
        Downloads download = new Downloads();
        download.setRegionId(1);
        download.setPlaceName("Tbilisi");
        download.setLanguageId(languageId);
        download.setCategoryId(categoryId);
        download.setCategoryName(categoryName);
        return download;
    }
}
