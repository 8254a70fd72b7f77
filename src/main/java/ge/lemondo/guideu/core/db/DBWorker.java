/*
 * Static data access over the app's local SQLite store for downloaded guide content: downloads,
 * categories, locations with their images, working hours and category links, plus bookmarks and
 * seen marks. Read methods build SQL strings, run them through LMDDBHelper.getDB, and map each
 * cursor row into the API model classes, running extra queries per location for its default image
 * and category ids. Save methods turn models into column maps and insert or upsert them. A
 * location's child rows are keyed by location id alone and shared by every download holding that
 * id: saveLocations writes them only when the id first appears, and deleteLocations removes them
 * only when the last holder goes. Table and column names are the constants inherited from DBData.
 */
package ge.lemondo.guideu.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Environment;
import android.util.Log;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.core.managers.MyDownloadManager;
import ge.lemondo.guideu.core.models.Bookmark;
import ge.lemondo.guideu.core.models.Downloads;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.CategoryResponseListModel;
import io.swagger.client.model.GetLocationsAllListModel;
import io.swagger.client.model.LocationDetailsImageModel;
import io.swagger.client.model.LocationDetailsModel;
import io.swagger.client.model.LocationDetailsWorkingHoursModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; every member is static and reads its table and column names from the DBData
 * constants it inherits.
 */
public class DBWorker extends DBData {

    /**
     * When downloadId is non-zero, only the row whose category id column equals downloadId is
     * returned; zero returns the whole table. The id is read as text and parsed, so a null or
     * non-numeric value throws NumberFormatException and no list is returned.
     */
    public static List<CategoryResponseListModel> getCategories(int langId, long downloadId) {
        String sql = "Select * From ";
        sql += CATEGORY_TABLE;

        if (downloadId != 0) {
            sql += " Where " + CATEGORY_ID + " = '" + downloadId + "'";
        }
        SQLiteCursor cursor = LMDDBHelper.getDB(false).executeQuery(sql);
        List<CategoryResponseListModel> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            CategoryResponseListModel categoryModel = new CategoryResponseListModel();
            categoryModel.setName(cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)));
            categoryModel.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(CATEGORY_ID))));
            categoryModel.setIconUrl(cursor.getString(cursor.getColumnIndex(CATEGORY_ICON_URL)));
            categoryModel.setPosterUrl(cursor.getString(cursor.getColumnIndex(CATEGORY_POSTER_URL)));
            list.add(categoryModel);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns one Downloads per row of the downloads table, unfiltered, in the order SQLite yields
     * them. Every id column is parsed with Integer.valueOf, so a null in any of them throws
     * NumberFormatException and nothing is returned.
     */
    public static List<Downloads> getDownloads() {
        SQLiteCursor cursor = LMDDBHelper.getDB(false).executeQuery("Select * From " + DOWNLOADS_TABLE);
        List<Downloads> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            Downloads downloads = new Downloads();
            downloads.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(DOWNLOADS_PRIMARY_ID))));
            downloads.setCategoryName(cursor.getString(cursor.getColumnIndex(DOWNLOADS_CATEGORY_NAME)));
            downloads.setPlaceName(cursor.getString(cursor.getColumnIndex(DOWNLOADS_PLACE_NAME)));
            downloads.setPosterUrl(cursor.getString(cursor.getColumnIndex(DOWNLOADS_URL)));
            downloads.setCategoryId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(DOWNLOADS_CATEGORY_ID))));
            downloads.setCityId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(DOWNLOADS_CITY_ID))));
            downloads.setRegionId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(DOWNLOADS_REGION_ID))));
            downloads.setLanguageId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(DOWNLOADS_LANGUAGE_ID))));
            list.add(downloads);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * With downLoadId above zero, only locations stored under that download are returned. Zero or
     * a negative value returns every location row, so a location held by two downloads appears
     * twice. Each row runs two more queries, for the default image and the category links, so n
     * locations cost 1 + 2n queries.
     */
    public static List<GetLocationsAllListModel> getLocation(int langId, int sortId, long downLoadId, int regionId) {

        String sql = "Select * From ";
        sql += LOCATION_TABLE;
        if (downLoadId > 0) {
            sql = "Select * From " + LOCATION_TABLE + " Where " + LOCATION_DOWNLOAD_ID + " = '" + downLoadId + "'";
        }

        SQLiteCursor cursor = LMDDBHelper.getDB(false).executeQuery(sql);
        List<GetLocationsAllListModel> list = new ArrayList<>();
        while (cursor.moveToNext()) {

            GetLocationsAllListModel model = new GetLocationsAllListModel();

            int locationId = Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_ID)));
            model.setLocationId(locationId);
            model.setCityId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_CITY_ID))));
            model.setCountryId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_COUNTRY_ID))));
            model.setRegionId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_REGION_ID))));
            model.setAddress(cursor.getString(cursor.getColumnIndex(LOCATION_ADDRESS)));
            // Takes the image flagged as default. If several are flagged, the first row the query
            // yields wins; a location with none leaves imageUrl unset.
            SQLiteCursor imageCursor = LMDDBHelper
                    .getDB(false)
                    .executeQuery("Select * From " + IMAGES_TABLE + " Where " + IMAGES_LOCATION_ID + " = '"
                            + locationId + "'" + " AND " + IMAGES_IS_DEFAULT + " = '" + 1 + "'");

            if (imageCursor != null && imageCursor.getCount() > 0) {
                if (imageCursor.moveToNext()) {
                    model.setImageUrl(imageCursor.getString(imageCursor.getColumnIndex(IMAGES_URL)));
                }
            }
            if (imageCursor != null) {
                imageCursor.close();
            }
            model.setLocationName(cursor.getString(cursor.getColumnIndex(LOCATION_NAME)));
            // Latitude and longitude must be stored: Double.valueOf on a null string throws and
            // aborts the whole read.
            model.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_LATITUDE))));
            model.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_LONGITUDE))));
            // Sale percent and order number are nullable columns, so they are checked before
            // parsing; when null, the model keeps its default value.
            if (cursor.getString(cursor.getColumnIndex(LOCATION_SALE_PERCENT)) != null) {
                model.setSalePercent(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_SALE_PERCENT))));
            }
            if (cursor.getString(cursor.getColumnIndex(LOCATION_ORDER_NO)) != null) {
                model.setOrderNo(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_ORDER_NO))));
            }

            // Flags are stored as integers. Only 1 reads as true; 0 or any other value gives
            // false.
            model.setHasAudio(cursor.getInt(cursor.getColumnIndex(LOCATION_HAS_AUDIO)) == 1);
            model.setHotSale(cursor.getInt(cursor.getColumnIndex(LOCATION_HOT_SALE)) == 1);

            List<Integer> categoryIdList = new ArrayList<>();

            // Category links are looked up by location id alone, so a location held by several
            // downloads returns the same ids for each of them.
            SQLiteCursor categoryCursor = LMDDBHelper
                    .getDB(false)
                    .executeQuery("Select * From " + CATEGORY_LOCATION_TABLE
                            + " Where " + LOCATION_ID + " = '" + locationId + "'");

            while (categoryCursor.moveToNext()) {

                categoryIdList.add(Integer.parseInt(categoryCursor.getString(categoryCursor.getColumnIndex(CATEGORY_LOCATION_CATEGORY_ID))));

            }
            categoryCursor.close();
            model.setCategoryIds(categoryIdList);
            list.add(model);

        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Joins locations to their download rows and keeps those whose location id is in the bookmarks
     * table and whose download language equals UIUtils.getLangId(). A bookmarked location stored
     * in two downloads of that language gives two Bookmark entries, one per download. A bookmarked
     * location with no download in the current language is left out.
     */
    public static List<Bookmark> getBookMarkedLocations() {

        String sql = "Select * From " + LOCATION_TABLE + " INNER JOIN " + DBData.DOWNLOADS_TABLE
                + " ON " + LOCATION_TABLE + "." + LOCATION_DOWNLOAD_ID + " = " + DOWNLOADS_TABLE + "." + DOWNLOADS_PRIMARY_ID
                + " Where " + LOCATION_TABLE + "." + LOCATION_ID + " IN "
                + "(SELECT "
                + BOOKMARKS_LOCATION_ID
                + " FROM "
                + BOOKMARKS_TABLE + " ) AND " + DOWNLOADS_TABLE + "." + DOWNLOADS_LANGUAGE_ID + " = '"
                + UIUtils.getLangId() + "'";


        SQLiteCursor cursor = LMDDBHelper.getDB(false).executeQuery(sql);
        List<Bookmark> bookmarkList = new ArrayList<>();


        while (cursor.moveToNext()) {

            Bookmark bookmark = new Bookmark();
            // The download id from the location row, together with the location id, is the pair
            // getLocationDetails matches on.
            bookmark.setDownloadId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(DBData.LOCATION_DOWNLOAD_ID))));


            // The mapping below repeats the row mapping in getLocation line for line, so a column
            // change needs the same edit in both places.
            GetLocationsAllListModel model = new GetLocationsAllListModel();

            int locationId = Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_ID)));
            model.setLocationId(locationId);

            model.setCityId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_CITY_ID))));
            model.setCountryId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_COUNTRY_ID))));
            model.setRegionId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_REGION_ID))));
            model.setAddress(cursor.getString(cursor.getColumnIndex(LOCATION_ADDRESS)));
            // Same default-image lookup as in getLocation: the first flagged row wins, and none
            // leaves imageUrl unset.
            SQLiteCursor imageCursor = LMDDBHelper
                    .getDB(false)
                    .executeQuery("Select * From " + IMAGES_TABLE + " Where " + IMAGES_LOCATION_ID + " = '"
                            + locationId + "'" + " AND " + IMAGES_IS_DEFAULT + " = '" + 1 + "'");

            if (imageCursor != null && imageCursor.getCount() > 0) {
                if (imageCursor.moveToNext()) {
                    model.setImageUrl(imageCursor.getString(imageCursor.getColumnIndex(IMAGES_URL)));
                }
            }
            if (imageCursor != null) {
                imageCursor.close();
            }
            model.setLocationName(cursor.getString(cursor.getColumnIndex(LOCATION_NAME)));
            model.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_LATITUDE))));
            model.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_LONGITUDE))));
            if (cursor.getString(cursor.getColumnIndex(LOCATION_SALE_PERCENT)) != null) {
                model.setSalePercent(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_SALE_PERCENT))));
            }
            if (cursor.getString(cursor.getColumnIndex(LOCATION_ORDER_NO)) != null) {
                model.setOrderNo(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_ORDER_NO))));
            }

            model.setHasAudio(cursor.getInt(cursor.getColumnIndex(LOCATION_HAS_AUDIO)) == 1);
            model.setHotSale(cursor.getInt(cursor.getColumnIndex(LOCATION_HOT_SALE)) == 1);

            List<Integer> categoryIdList = new ArrayList<>();

            // Category ids again come from links keyed by location id only, not by download.
            SQLiteCursor categoryCursor = LMDDBHelper
                    .getDB(false)
                    .executeQuery("Select * From " + CATEGORY_LOCATION_TABLE
                            + " Where " + LOCATION_ID + " = '" + locationId + "'");

            while (categoryCursor.moveToNext()) {

                categoryIdList.add(Integer.parseInt(categoryCursor.getString(categoryCursor.getColumnIndex(CATEGORY_LOCATION_CATEGORY_ID))));

            }
            categoryCursor.close();
            model.setCategoryIds(categoryIdList);
            bookmark.setLocation(model);
            bookmarkList.add(bookmark);
        }

        if (cursor != null) {
            cursor.close();
        }
        return bookmarkList;


    }


    /**
     * Matches the exact pair of download id and location id, then loads category links, the full
     * image gallery and working hours by location id alone. If no row matches, an empty
     * LocationDetailsModel is returned rather than null, so callers detect a miss from its unset
     * fields.
     */
    public static LocationDetailsModel getLocationDetails(long downLoadId, int locationId) {

        SQLiteCursor cursor = LMDDBHelper
                .getDB(false)
                .executeQuery("Select * From "
                        + LOCATION_TABLE + " Where "
                        + LOCATION_ID + " = '" + locationId + "' AND "
                        + LOCATION_DOWNLOAD_ID + " = '" + downLoadId + "'"
                );


        if (cursor != null && cursor.getCount() > 0) {

            // Only the first matching row is used; the pair is expected to identify one location
            // row.
            if (cursor.moveToNext()) {
                LocationDetailsModel location = new LocationDetailsModel();
                location.setLocationId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_ID))));
                location.setCityId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_CITY_ID))));
                location.setCountryId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_COUNTRY_ID))));
                location.setRegionId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_REGION_ID))));
                location.setName(cursor.getString(cursor.getColumnIndex(LOCATION_NAME)));
                location.setAddress(cursor.getString(cursor.getColumnIndex(LOCATION_ADDRESS)));
                location.setDescr(cursor.getString(cursor.getColumnIndex(LOCATION_DESCRIPTION)));
                location.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_LATITUDE))));
                location.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_LONGITUDE))));
                location.setHasAudio(cursor.getInt(cursor.getColumnIndex(LOCATION_HAS_AUDIO)) == 1);
                location.setHotSale(cursor.getInt(cursor.getColumnIndex(LOCATION_HOT_SALE)) == 1);
                // Sale percent and price range are nullable and are parsed only when present;
                // email, links, phone, wifi password and audio URL are copied as strings, nulls
                // included.
                if (cursor.getString(cursor.getColumnIndex(LOCATION_SALE_PERCENT)) != null) {
                    location.setSalePercent(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_SALE_PERCENT))));
                }
                location.setEmail(cursor.getString(cursor.getColumnIndex(LOCATION_EMAIL)));
                location.setMenuLink(cursor.getString(cursor.getColumnIndex(LOCATION_MENU_LINK)));
                location.setPhone(cursor.getString(cursor.getColumnIndex(LOCATION_PHONE)));
                if (cursor.getString(cursor.getColumnIndex(LOCATION_PRICE_RANGE_FROM)) != null) {
                    location.setPriceRangeFrom(Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_PRICE_RANGE_FROM))));
                }
                location.setTicketsLink(cursor.getString(cursor.getColumnIndex(LOCATION_TICKET_LINK)));
                location.setWebPage(cursor.getString(cursor.getColumnIndex(LOCATION_WEB_PAGE)));
                location.setWifiPassword(cursor.getString(cursor.getColumnIndex(LOCATION_WIFI_PASSWORD)));
                location.setAudioUrl(cursor.getString(cursor.getColumnIndex(LOCATION_AUDIO_URL)));

                List<Integer> categoryIdList = new ArrayList<>();
                SQLiteCursor categoryCursor = LMDDBHelper
                        .getDB(false).executeQuery("Select * From " + CATEGORY_LOCATION_TABLE + " Where " + LOCATION_ID + " = '" + locationId + "'");

                while (categoryCursor.moveToNext()) {
                    categoryIdList.add(
                            Integer.parseInt(categoryCursor.getString(categoryCursor.getColumnIndex(CATEGORY_LOCATION_CATEGORY_ID)))
                    );

                }
                categoryCursor.close();
                location.setCategoryIds(categoryIdList);

                List<LocationDetailsImageModel> imageList = new ArrayList<>();
                // Every image of the location goes into the gallery, default or not, with its
                // order number and default flag. The order number is parsed without a null check,
                // so it must be stored.
                SQLiteCursor imagesCursor = LMDDBHelper.getDB(false).executeQuery("Select * From " + IMAGES_TABLE + " Where " + LOCATION_ID + " = '" + locationId + "'");

                while (imagesCursor.moveToNext()) {
                    LocationDetailsImageModel model = new LocationDetailsImageModel();
                    model.setImageUrl(imagesCursor.getString(imagesCursor.getColumnIndex(IMAGES_URL)));
                    model.setOrderNo(Integer.valueOf(imagesCursor.getString(imagesCursor.getColumnIndex(IMAGES_ORDER_NUMBER))));
                    model.setIsDefault(imagesCursor.getInt(imagesCursor.getColumnIndex(IMAGES_IS_DEFAULT)) == 1);
                    imageList.add(model);
                }
                imagesCursor.close();
                location.setImageGallery(imageList);


                List<LocationDetailsWorkingHoursModel> workingHourList = new ArrayList<>();
                // Each working-hours column is null-checked before parsing, so a partial row
                // yields a model with only the stored fields set.
                SQLiteCursor hoursCursor = LMDDBHelper.getDB(false).executeQuery("Select * From " + WORKING_HOURS_TABLE + " Where " + LOCATION_ID + " = '" + locationId + "'");

                while (hoursCursor.moveToNext()) {
                    LocationDetailsWorkingHoursModel model = new LocationDetailsWorkingHoursModel();
                    if (hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURES_WEEK_DAY)) != null) {
                        model.setWeekDay(Integer.valueOf(hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURES_WEEK_DAY))));
                    }
                    if (hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_FROM_HOUR)) != null) {
                        model.setHourFromHH(Integer.valueOf(hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_FROM_HOUR))));
                    }
                    if (hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_FROM_MINUTES)) != null) {
                        model.setHourFromMM(Integer.valueOf(hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_FROM_MINUTES))));
                    }
                    if (hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_TO_HOUR)) != null) {
                        model.setHourToHH(Integer.valueOf(hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_TO_HOUR))));
                    }
                    if (hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_TO_MINUTES)) != null) {
                        model.setHourToMM(Integer.valueOf(hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_TO_MINUTES))));
                    }
                    // The flags are read with getInt only after the text is confirmed non-null, so
                    // a NULL leaves the flag unset instead of reading as false.
                    if (hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_IS_WORKING_DAY)) != null) {
                        model.setIsWorkingDay(hoursCursor.getInt(hoursCursor.getColumnIndex(WORKING_HOURS_IS_WORKING_DAY)) == 1);
                    }
                    if (hoursCursor.getString(hoursCursor.getColumnIndex(WORKING_HOURS_OPEN_24)) != null) {
                        model.setOpen24(hoursCursor.getInt(hoursCursor.getColumnIndex(WORKING_HOURS_OPEN_24)) == 1);
                    }
                    workingHourList.add(model);

                }
                hoursCursor.close();

                location.setWorkingHours(workingHourList);
                // The success path closes the cursor itself before returning; the close below
                // covers the no-match path.
                if (cursor != null) {
                    cursor.close();
                }
                return location;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return new LocationDetailsModel();
    }

    /**
     * Returns bookmarked location ids in table order. saveBookMark does not check for an existing
     * row, so an id saved twice appears twice here.
     */
    public static List<Integer> getBookmarks() {
        SQLiteCursor cursor = LMDDBHelper.getDB(false).executeQuery("Select * From " + BOOKMARKS_TABLE);
        List<Integer> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            list.add(Integer.valueOf(cursor.getString(cursor.getColumnIndex(BOOKMARKS_LOCATION_ID))));
        }

        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * Writes the seven download columns and lets the database assign the primary id. downloadExist
     * looks up a null category as 0, so it finds a download only if categoryId was stored as 0 in
     * that case. The WHERE clause below embeds the four key values without quotes, so they must be
     * numeric.
     */
    public static long saveDownload(Downloads downloads) {

        Map<String, Object> map = new HashMap<>(4);

        map.put(DOWNLOADS_CATEGORY_ID, downloads.getCategoryId());
        map.put(DOWNLOADS_PLACE_NAME, downloads.getPlaceName());
        map.put(DOWNLOADS_CATEGORY_NAME, downloads.getCategoryName());
        map.put(DOWNLOADS_URL, downloads.getPosterUrl());
        map.put(DOWNLOADS_LANGUAGE_ID, downloads.getLanguageId());
        map.put(DOWNLOADS_REGION_ID, downloads.getRegionId());
        map.put(DOWNLOADS_CITY_ID, downloads.getCityId());


        // Upsert keyed on region, city, category and language. When the update reports false, a new row
        // is inserted and its id returned. When an existing row was updated, 0 is returned, so
        // callers get a non-zero id only for a new download.
        boolean isExist = LMDDBHelper.getDB(false).executeUpdate(DOWNLOADS_TABLE, (HashMap) map, DOWNLOADS_REGION_ID + " = " + downloads.getRegionId() + " And " + DOWNLOADS_CITY_ID + " = " + downloads.getCityId() + " And " + DOWNLOADS_CATEGORY_ID + " = " + downloads.getCategoryId() + " And " + DOWNLOADS_LANGUAGE_ID + " = " + downloads.getLanguageId());

        if (!isExist) {
            return LMDDBHelper.getDB(false).executeInsert(DOWNLOADS_TABLE, map);
        }
        return 0;
    }


    /**
     * Upserts each category by its id: update first, and insert only when executeUpdate reports
     * false, so saving the same list again rewrites names and URLs without adding rows. The map
     * has no language or download column, so a later save overwrites text saved earlier for the
     * same id.
     */
    public static void saveCategories(List<CategoryResponseListModel> categories) {
        for (CategoryResponseListModel categoryModel : categories) {
            Map<String, Object> map = new HashMap<>(4);
            map.put(CATEGORY_ID, categoryModel.getId());
            map.put(CATEGORY_NAME, categoryModel.getName());
            map.put(CATEGORY_ICON_URL, categoryModel.getIconUrl());
            map.put(CATEGORY_POSTER_URL, categoryModel.getPosterUrl());

            boolean response = LMDDBHelper.getDB(false).executeUpdate(CATEGORY_TABLE, (HashMap) map, CATEGORY_ID + " = " + categoryModel.getId());
            if (!response) {
                LMDDBHelper.getDB(false).executeInsert(CATEGORY_TABLE, map);
            }
        }
    }

    /**
     * Inserts one location row per model, tagged with downloadId, with no upsert. The same
     * location id can therefore hold one row per download.
     */
    public static void saveLocations(final List<LocationDetailsModel> locations, final long downloadId) {
        for (LocationDetailsModel locationModel : locations) {
            Map<String, Object> map = new HashMap<>(22);
            map.put(LOCATION_ID, locationModel.getLocationId());
            map.put(LOCATION_DESCRIPTION, locationModel.getDescr());
            map.put(LOCATION_NAME, locationModel.getName());
            map.put(LOCATION_ADDRESS, locationModel.getAddress());
            map.put(LOCATION_LATITUDE, locationModel.getLatitude());
            map.put(LOCATION_LONGITUDE, locationModel.getLongitude());
            map.put(LOCATION_SALE_PERCENT, locationModel.getSalePercent());
            map.put(LOCATION_HOT_SALE, locationModel.getHotSale() ? 1 : 0);
            map.put(LOCATION_HAS_AUDIO, locationModel.getHasAudio() ? 1 : 0);
            map.put(LOCATION_CITY_ID, locationModel.getCityId());
            map.put(LOCATION_REGION_ID, locationModel.getRegionId());
            map.put(LOCATION_COUNTRY_ID, locationModel.getCountryId());
            map.put(LOCATION_DOWNLOAD_ID, downloadId);
            map.put(LOCATION_ORDER_NO, locationModel.getOrderNo());
            map.put(LOCATION_MENU_LINK, locationModel.getMenuLink());
            map.put(LOCATION_PRICE_RANGE_FROM, locationModel.getPriceRangeFrom());
            map.put(LOCATION_TICKET_LINK, locationModel.getTicketsLink());
            map.put(LOCATION_WEB_PAGE, locationModel.getWebPage());
            map.put(LOCATION_WIFI_PASSWORD, locationModel.getWifiPassword());
            map.put(LOCATION_PHONE, locationModel.getPhone());
            map.put(LOCATION_EMAIL, locationModel.getEmail());
            map.put(LOCATION_AUDIO_URL, locationModel.getAudioUrl());

            // Child rows are shared across downloads, so they are written only when this insert
            // gave a non-zero result and this is now the only row for the id. For example,
            // location 7 saved in download 3 and then in download 5: the second save counts 2 rows
            // and writes no categories, images or hours, and does not queue its images with
            // MyDownloadManager again.
            long rowInsertedId = LMDDBHelper.getDB(false).executeInsert(LOCATION_TABLE, map);
            if (rowInsertedId != 0) {

                SQLiteCursor cursor = LMDDBHelper
                        .getDB(false).executeQuery("Select * From " + LOCATION_TABLE + " Where " + LOCATION_ID + " = '" + locationModel.getLocationId() + "'");

                if (cursor.getCount() == 1) {
                    saveLocationCategory(locationModel.getCategoryIds(), locationModel.getLocationId());
                    saveImages(locationModel.getImageGallery(), locationModel.getLocationId());
                    saveWorkingHours(locationModel.getWorkingHours(), locationModel.getLocationId());
                }
                cursor.close();
            }


        }
    }

    /**
     * Links each category id to the location. Before inserting, it queries for an existing link of
     * the same location and category and skips the insert if one is found.
     */
    public static void saveLocationCategory(List<Integer> categories, int locationId) {
        for (Integer id : categories) {
            Map<String, Object> map = new HashMap<>(2);
            map.put(CATEGORY_LOCATION_CATEGORY_ID, id);
            map.put(CATEGORY_LOCATION_LOCATION_ID, locationId);

            SQLiteCursor cursor = LMDDBHelper
                    .getDB(false).executeQuery("Select * From "
                            + CATEGORY_LOCATION_TABLE
                            + " Where " + LOCATION_ID + " = '" + locationId + "'"
                            + " And " + CATEGORY_ID + " = '" + id + "'"
                    );
            if (cursor.getCount() == 0) {
                LMDDBHelper.getDB(false).executeInsert(CATEGORY_LOCATION_TABLE, map);
            }
            cursor.close();
        }
    }

    /**
     * Inserts every image without checking for existing rows, then passes each URL to
     * MyDownloadManager.addImageUrl. The insert comes before the queueing, so a failure inside
     * addImageUrl still leaves the row stored.
     */
    public static void saveImages(List<LocationDetailsImageModel> list, int locationId) {
        for (LocationDetailsImageModel imageModel : list) {
            Map<String, Object> map = new HashMap<>(4);
            map.put(IMAGES_IS_DEFAULT, imageModel.getIsDefault());
            map.put(IMAGES_ORDER_NUMBER, imageModel.getOrderNo());
            map.put(IMAGES_URL, imageModel.getImageUrl());
            map.put(IMAGES_LOCATION_ID, locationId);
            LMDDBHelper.getDB(false).executeInsert(IMAGES_TABLE, map);
            MyDownloadManager.getInstance().addImageUrl(imageModel.getImageUrl());
        }
    }


    /**
     * Inserts one row per model, tied to locationId, with values stored as the getters return
     * them. Nulls are kept, and getLocationDetails checks for them when reading back.
     */
    public static void saveWorkingHours(List<LocationDetailsWorkingHoursModel> list, int locationId) {
        for (LocationDetailsWorkingHoursModel workingHourModel : list) {
            Map<String, Object> map = new HashMap<>(8);
            map.put(WORKING_HOURES_WEEK_DAY, workingHourModel.getWeekDay());
            map.put(WORKING_HOURS_FROM_HOUR, workingHourModel.getHourFromHH());
            map.put(WORKING_HOURS_FROM_MINUTES, workingHourModel.getHourFromMM());
            map.put(WORKING_HOURS_TO_HOUR, workingHourModel.getHourToHH());
            map.put(WORKING_HOURS_TO_MINUTES, workingHourModel.getHourToMM());
            map.put(WORKING_HOURS_IS_WORKING_DAY, workingHourModel.getIsWorkingDay());
            map.put(WORKING_HOURS_OPEN_24, workingHourModel.getOpen24());
            map.put(WORKING_HOURS_LOCATION_ID, locationId);
            LMDDBHelper.getDB(false).executeInsert(WORKING_HOURS_TABLE, map);

        }
    }

    /**
     * Seen marks are keyed by location id only, not by download, and inserted without an existence
     * check. locationIsSeen tests count > 0, so repeated marks still read as seen, and
     * deleteSeenObject removes all of them.
     */
    public static void saveSeen(int locationId) {


        Map<String, Object> map = new HashMap<>(1);
        map.put(SEEN_LOCATION_ID, locationId);
        LMDDBHelper.getDB(false).executeInsert(SEEN_TABLE, map);
    }

    /**
     * Bookmarks are keyed by location id only and inserted without an existence check;
     * deleteBookmark removes every row for the id.
     */
    public static void saveBookMark(int locationId) {

        Map<String, Object> map = new HashMap<>(1);
        map.put(BOOKMARKS_LOCATION_ID, locationId);
        LMDDBHelper.getDB(false).executeInsert(BOOKMARKS_TABLE, map);
    }


    /**
     * Locations must go first: deleteLocations needs this download row to look up the language for
     * audio file names. Deleting the download row first would make getDownloadLanguage fall back
     * to en.
     */
    public static void deleteDownload(long downloadId) {
        deleteLocations(downloadId);
        LMDDBHelper.getDB(false)
                .executeDelete(DOWNLOADS_TABLE, DOWNLOADS_PRIMARY_ID + " = " + downloadId);
    }


    public static void deleteCategories() {

    }

    /**
     * For each location of the download, its category links, images and working hours are removed
     * only when exactly one location row holds that id, meaning this download is its last holder.
     * For example, location 7 in downloads 3 and 5: deleting 3 counts 2 rows and keeps them; later
     * deleting 5 counts 1 and removes them. The audio file is removed for every location of the
     * download.
     */
    public static void deleteLocations(long downloadId) {
        SQLiteCursor cursor = LMDDBHelper
                .getDB(false)
                .executeQuery("Select * From "
                        + LOCATION_TABLE + " Where "
                        + LOCATION_DOWNLOAD_ID + " = '" + downloadId + "'"
                );
        while (cursor.moveToNext()) {
            // The id is parsed as an int and widened to long for the helper deletes.
            long locationId = Integer.valueOf(cursor.getString(cursor.getColumnIndex(LOCATION_ID)));
            SQLiteCursor locationRowsCursor = LMDDBHelper
                    .getDB(false)
                    .executeQuery("Select * From "
                            + LOCATION_TABLE + " Where "
                            + LOCATION_ID + " = '" + locationId + "'"
                    );

            // This count is taken while the download's own location rows still exist, since the
            // bulk delete runs only after the loop.
            if (locationRowsCursor.getCount() == 1) {
                deleteLocationCategory(locationId);
                deleteImages(locationId);
                deleteWorkingHours(locationId);
            }
            locationRowsCursor.close();

            // Builds the audio file path in the app's podcasts folder from the location id and the
            // download's language code.
            String fullPath = LMDApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + "/" + UIUtils.getAudioName(locationId, getDownloadLanguage(downloadId));

            File file = new File(fullPath);
            if (file.exists()) {
                if (file.delete()) {
                    Log.i("Delete file", fullPath);
                }

            }
        }
        // Removes all location rows of the download in one statement, after every per-location
        // count above was taken.
        LMDDBHelper.getDB(false).executeDelete(LOCATION_TABLE, LOCATION_DOWNLOAD_ID + " = " + downloadId);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Removes every working-hours row of the location, whichever download stored it.
     */
    public static void deleteWorkingHours(long locationId) {
        LMDDBHelper.getDB(false).executeDelete(WORKING_HOURS_TABLE, WORKING_HOURS_LOCATION_ID + " = " + locationId);
    }

    /**
     * Removes every image row of the location. This touches only the table; it does not remove
     * downloaded image files.
     */
    public static void deleteImages(long locationId) {
        LMDDBHelper.getDB(false).executeDelete(IMAGES_TABLE, IMAGES_LOCATION_ID + " = " + locationId);
    }

    /**
     * Removes every category link of the location.
     */
    public static void deleteLocationCategory(long locationId) {
        LMDDBHelper.getDB(false).executeDelete(CATEGORY_LOCATION_TABLE, CATEGORY_LOCATION_LOCATION_ID + " = " + locationId);
    }

    /**
     * Removes all seen marks for the location, duplicates included.
     */
    public static void deleteSeenObject(long locationId) {
        LMDDBHelper.getDB(false).executeDelete(SEEN_TABLE, SEEN_LOCATION_ID + " = " + locationId);
    }

    /**
     * Removes all bookmark rows for the location, duplicates included.
     */
    public static void deleteBookmark(long locationId) {
        LMDDBHelper.getDB(false).executeDelete(BOOKMARKS_TABLE, BOOKMARKS_LOCATION_ID + " = " + locationId);
    }

    /**
     * Returns true when at least one downloads row matches place, language and category. It does
     * not check whether any locations were stored under that download.
     */
    public static boolean downloadExist(Integer placeId, Integer languageId, Integer categoryId, boolean isCity) {
        String sql = "Select * From ";
        sql += DOWNLOADS_TABLE;

        sql += " Where " + (isCity ? DOWNLOADS_CITY_ID : DOWNLOADS_REGION_ID) + " = '" + placeId + "' And "
                + DOWNLOADS_LANGUAGE_ID + " = '" + languageId + "'";

        // A null categoryId is looked up as category 0. placeId is compared with the city column
        // when isCity is set, else with the region column.
        if (categoryId != null) {
            sql += " And " + DOWNLOADS_CATEGORY_ID + " ='" + categoryId + "'";
        } else {
            sql += " And " + DOWNLOADS_CATEGORY_ID + " ='" + 0 + "'";
        }
        Cursor cursor = LMDDBHelper.getDB(true).executeQuery(sql);
        Boolean isDownloaded = false;
        if (cursor.getCount() > 0) {
            isDownloaded = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return isDownloaded;
    }

    /**
     * Maps the download's stored language id to a code: 0 to en, 1 to ka, 2 to ru. A missing
     * download row or any other id falls back to en; for example, id 5 returns en.
     */
    public static String getDownloadLanguage(long downId) {
        String sql = "Select * From ";
        sql += DOWNLOADS_TABLE;
        sql += " Where " + DOWNLOADS_PRIMARY_ID + " = '" + downId + "'";
        Cursor cursor = LMDDBHelper.getDB(false).executeQuery(sql);
        if (cursor.moveToNext()) {
            int languageId = cursor.getInt(cursor.getColumnIndex(DBData.DOWNLOADS_LANGUAGE_ID));
            cursor.close();
            switch (languageId) {
                case 0:
                    return "en";

                case 1:
                    return "ka";

                case 2:
                    return "ru";

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return "en";
    }

    /**
     * Reads the same language column as getDownloadLanguage and returns the same code, with the
     * same en fallback; no download id is returned.
     */
    public static String getDownloadId(long downId) {
        String sql = "Select * From ";
        sql += DOWNLOADS_TABLE;
        sql += " Where " + DOWNLOADS_PRIMARY_ID + " = '" + downId + "'";
        Cursor cursor = LMDDBHelper.getDB(false).executeQuery(sql);
        if (cursor.moveToNext()) {
            int languageId = cursor.getInt(cursor.getColumnIndex(DBData.DOWNLOADS_LANGUAGE_ID));
            cursor.close();
            switch (languageId) {
                case 0:
                    return "en";

                case 1:
                    return "ka";

                case 2:
                    return "ru";

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return "en";
    }

    /**
     * Seen marks are matched by location id only, so a mark applies in every download and language
     * holding that location.
     */
    public static boolean locationIsSeen(final int locationId) {
        Boolean isSeen = false;
        String sql = "Select * From ";
        sql += SEEN_TABLE;
        sql += " Where " + SEEN_LOCATION_ID + " = '" + locationId + "'";
        Cursor cursor = LMDDBHelper.getDB(true).executeQuery(sql);
        if (cursor.getCount() > 0) {
            isSeen = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isSeen;
    }

    /**
     * True when any bookmark row holds the location id; as with seen marks, the result does not
     * depend on download or language.
     */
    public static boolean locationIsBookMarked(final int locationId) {
        Boolean isBookMarked = false;
        String sql = "Select * From ";
        sql += BOOKMARKS_TABLE;
        sql += " Where " + BOOKMARKS_LOCATION_ID + " = '" + locationId + "'";
        Cursor cursor = LMDDBHelper.getDB(true).executeQuery(sql);
        if (cursor.getCount() > 0) {
            isBookMarked = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isBookMarked;
    }
}
