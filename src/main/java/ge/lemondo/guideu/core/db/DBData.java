/*
 * Holds the table and column names as shared static strings, grouped by table, so every part of
 * the program that builds queries or reads rows spells each name the same way. Locations is the
 * central table, and Bookmarks, CategoryLocation, Images, WorkingHours and Seen each carry a
 * LocationId column pointing back to it.
 */
package ge.lemondo.guideu.core.db;

public class DBData {
    public static String LOCATION_TABLE = "Locations";
    /**
     * Locations has both an Id column and a separate LocationId column, so a lookup by location
     * has to pick the right one of the two.
     */
    public static String LOCATION_PRIMARY_ID = "Id";
    public static String LOCATION_ID = "LocationId";
    public static String LOCATION_LATITUDE = "Latitude";
    public static String LOCATION_LONGITUDE ="Longitude";
    public static String LOCATION_NAME ="Name";
    public static String LOCATION_ADDRESS = "Address";
    public static String LOCATION_WEB_PAGE = "WebPage";
    public static String LOCATION_PHONE = "Phone";
    public static String LOCATION_EMAIL = "Email";
    public static String LOCATION_DESCRIPTION = "Description";
    public static String LOCATION_MENU_LINK = "MenuLink";
    public static String LOCATION_TICKET_LINK = "TicketLink";
    public static String LOCATION_WIFI_PASSWORD = "WifiPassword";
    public static String LOCATION_PRICE_RANGE_FROM = "PriceRangeFrom";
    public static String LOCATION_ORDER_NO= "OrderNo";
    public static String LOCATION_HOT_SALE = "HotSale";
    /**
     * The string value is the stored column name exactly as written, so changing its spelling
     * would stop it matching columns in data that already exists.
     */
    public static String LOCATION_SALE_PERCENT = "SalePersent";
    public static String LOCATION_REGION_ID = "RegionId";
    public static String LOCATION_COUNTRY_ID = "CountryId";
    public static String LOCATION_CITY_ID = "CityId";
    /**
     * These audio columns track whether a location has audio, whether it has been downloaded, and
     * under which download id, name and URL.
     */
    public static String LOCATION_IS_AUDIO_DOWNLOADED  = "IsAudioDownloaded";
    public static String LOCATION_HAS_AUDIO  = "HasAudio";
    public static String LOCATION_DOWNLOAD_ID = "DownloadId";
    public static String LOCATION_AUDIO_NAME = "AudioName";
    public static String LOCATION_AUDIO_URL = "AudioUrl";



    public static String BOOKMARKS_TABLE = "Bookmarks";
    public static String BOOKMARKS_PRIMARY_ID = "Id";
    /**
     * Bookmarks, like Seen below, stores only its own Id and the LocationId it refers to.
     */
    public static String BOOKMARKS_LOCATION_ID = "LocationId";

    public static String CATEGORY_TABLE = "Category";
    public static String CATEGORY_PRIMARY_ID = "Id";
    public static String CATEGORY_NAME = "Name";
    public static String CATEGORY_POSTER_URL= "PosterUrl";
    public static String CATEGORY_ID = "CategoryId";
    public static String CATEGORY_ICON_URL = "IconUrl";

    /**
     * CategoryLocation joins categories to locations many-to-many, using the same CategoryId and
     * LocationId spellings as the Category and Locations constants.
     */
    public static String CATEGORY_LOCATION_TABLE = "CategoryLocation";
    public static String CATEGORY_LOCATION_PRIMARY_ID= "Id";
    public static String CATEGORY_LOCATION_LOCATION_ID = "LocationId";
    public static String CATEGORY_LOCATION_CATEGORY_ID = "CategoryId";

    /**
     * Downloads records what was fetched per language, region, category and city, along with a
     * display name and source URL.
     */
    public static String DOWNLOADS_TABLE = "Downloads";
    public static String DOWNLOADS_PRIMARY_ID = "Id";
    public static String DOWNLOADS_LANGUAGE_ID = "LanguageId";
    public static String DOWNLOADS_REGION_ID = "RegionId";
    public static String DOWNLOADS_CATEGORY_ID = "CategoryId";
    public static String DOWNLOADS_CATEGORY_NAME= "CategoryName";
    public static String DOWNLOADS_CITY_ID = "CityId";
    public static String DOWNLOADS_PLACE_NAME = "PlaceName";
    public static String DOWNLOADS_URL = "Url";

    public static String IMAGES_TABLE = "Images";
    public static String IMAGES_PRIMARY_ID = "Id";
    public static String IMAGES_LOCATION_ID = "LocationId";
    public static String IMAGES_IS_DEFAULT = "IsDefault";
    public static String IMAGES_URL = "Url";
    public static String IMAGES_ORDER_NUMBER = "OrderNumber";

    public static String WORKING_HOURS_TABLE = "WorkingHours";
    public static String WORKING_HOURS_PRIMARY_ID = "Id";
    public static String WORKING_HOURS_LOCATION_ID = "LocationId";
    public static String WORKING_HOURES_WEEK_DAY = "WeekDay";
    public static String WORKING_HOURS_OPEN_24= "Open24";
    public static String WORKING_HOURS_IS_WORKING_DAY = "IsWorkingDay";
    /**
     * Opening and closing times are each split into separate hour and minute columns rather than
     * kept as one time value.
     */
    public static String WORKING_HOURS_FROM_HOUR = "HourFromHH";
    public static String WORKING_HOURS_FROM_MINUTES = "HourFromMM";
    public static String WORKING_HOURS_TO_HOUR = "HourToHH";
    public static String WORKING_HOURS_TO_MINUTES = "HourToMM";

    /**
     * Seen has the same two-column shape as Bookmarks: its own Id plus a LocationId.
     */
    public static String SEEN_TABLE = "Seen";
    public static String SEEN_PRIMARY_ID = "Id";
    public static String SEEN_LOCATION_ID = "LocationId";
}
