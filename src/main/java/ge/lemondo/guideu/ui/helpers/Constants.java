/*
 * Groups the application's constants into nested holders: request codes and flags, string keys,
 * font paths, map values, language codes and screen names. Many fields are public static but not
 * final, so any code can reassign them. The ConstValues flags therefore act as global state shared
 * across screens; ExploreFragment, for instance, reads IS_DOWNLOAD_VIEW to decide whether its
 * no-internet panel may appear.
 */
package ge.lemondo.guideu.ui.helpers;

public class Constants {

    //region Values
    public static class ConstValues {
        /**
         * As an uninitialized static boolean it starts false; it only changes through assignment.
         */
        public static boolean IS_DOWNLOAD_VIEW;

        // request codes
        public static int LOGIN_ACTIVITY_REQUEST_CODE = 101;
        /**
         * With the login code above, these request codes run from 101 to 108 without repeats, so a
         * result handler can tell which screen returned.
         */
        public static int MAPS_ACTIVITY_REQUEST_CODE = 102;
        public static int REGION_ACTIVITY_REQUEST_CODE = 103;
        public static int Add_CARD_REQUEST_CODE = 104;
        public static int REGISTER_ACTIVITY_REQUEST_CODE = 105;
        public static int DOWNLOAD_ACTIVITY_REQUEST_CODE = 106;
        public static int BOOKMARK_ACTIVITY_REQUEST_CODE = 107;
        /**
         * ExploreFragment passes this code when it starts LocationsActivity through its activity.
         */
        public static int LOCATION_DETAILS_REQUEST_CODE = 108;


        /**
         * The only final value in this holder, and it sits outside the 101 to 108 range.
         */
        public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

        public static boolean HAVE_CARD;

        public static boolean UPDATE_MAP;

    }
    //endregion

    //region Strings
    public static class ConstStrings {

        /**
         * ExploreFragment uses REGION_NAME, CATEGORY_NAME and DOWNLOAD_ID as intent extra keys for
         * LocationsActivity, so changing a value changes the key the extra is stored under.
         */
        public static String REGION_NAME = "RegionName";
        public static String REGION_NAME_RU = "RegionNameRU";
        public static String REGION_NAME_EN = "RegionNameEN";
        public static String REGION_NAME_KA = "RegionNameKA";
        public static String REGION_ID = "RegionId";
        public static String CATEGORY_ID = "categoryId";
        public static String CATEGORY_NAME = "categoryName";
        public static String SEE_LOCATIONS = "seeLocations";
        public static String IS_CITY = "IsCity";
        public static String DOWNLOAD_ID = "downloadId";

        public static String USER_NAME = "UseName";
        public static String USER_PHOTO = "UserPhoto";
        public static String USER_LOG_IN_STRIING = "UserLogIn";
        public static String USER_ACCESS_TOKEN = "accessToken";
        public static String USER_REFRESH_TOKEN = "refreshToken";
    }
    //endregion

    //region Fonts
    public static class AppFonts {
        public static String FONT_GEORGIAN_NORMAL = "fonts/bpg_arial_2009.ttf";
        public static String FONT_GEORGIAN_CAPS = "fonts/bpg_nino_mtavruli_normal.ttf";
        public static String FONT_GEORGIAN_CAPS_BOLD = "fonts/bpg_nino_mtavruli_bold.ttf";
        public static String FONT_LIGHT = "fonts/exo2_light.otf";
        public static String FONT_MEDIUM = "fonts/exo2_medium.otf";
        public static String FONT_SEMI_BOLD = "fonts/exo2_semi_bold.otf";
    }
    //endregion

    //region MAP
    public static class MapValues {
        public static int MAP_ZOOM_LEVEL = 7;
        public static double MAP_VIEW_LAT = 42.315407;
        public static double MAP_VIEW_LNG = 43.356892;
    }
    //endregion

    //region LANGUAGE
    public static class Language {
        /**
         * Compared against UIUtils.getLangString(); ExploreFragment checks GEORGIAN to choose the
         * download button's font.
         */
        public static final String GEORGIAN = "ka";
        public static final String RUSSIAN = "ru";
        public static final String ENGLISH = "en";
        public static final String ARABIC = "ar";

        public static final String LOCALE = "locale";

    }
    //endregion

    //region Contact
    public static class Contact {
        public static final String PHONE_NUMBER = "+000 000 00 00 00";
    }
    //endregion

    //region Screen Names
    public class ScreenNames {
        /**
         * ScreenNames is an inner class without the static modifier, yet its compile-time
         * constants can be read as Constants.ScreenNames.X without an enclosing instance.
         */
        public static final String DOWNLOAD_SCREEN = "Download";
        public static final String EXPLORE_SCREEN = "Explore";
        public static final String LOCATIONS_SCREEN = "Lotations";
        public static final String LOCATION_DETAIL_SCREEN = "Location Details";
        public static final String MAP_SCREEN = "Map";
        public static final String LOGIN_SCREEN = "Login";
        public static final String REGISTER_SCREEN = "Register";
        public static final String FORGOT_PASSWORD_SCREEN = "Forgot Password";
        public static final String BOOKMARK_SCREEN = "Bookmark";
        public static final String CHANGE_REGION_SCREEN = "Change Region";
        public static final String ABOUT_US_SCREEN = "About Us";
        public static final String ADD_CARD_SCREEN = "Add Card";
        public static final String CARD_SCREEN = "Card";
        public static final String CARD_INFO_SCREEN = "Card Info";

    }
    //endregion
}
