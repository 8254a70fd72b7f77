package ge.lemondo.guideu.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import ge.lemondo.guideu.LMD;
import ge.lemondo.guideu.LMDApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's local SQLite database (file "GuideU.db" in the app's database folder) with the tables
 * named in DBData. One shared helper stays open for the whole run, so several cursors can be open
 * at once; callers close the cursors they get.
 *
 * Flags are stored as 1/0. Every column has a declared type, so lookups written with quoted
 * literals (LocationId = '12') still match the stored numbers.
 */
public class LMDDBHelper extends SQLiteOpenHelper {

    private static final String LOGTAG = LMDDBHelper.class.getCanonicalName();

    private static final String DATABASE_NAME = "GuideU.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Row key shared by every table; an insert with no values still gets a row through it.
     */
    private static final String PRIMARY_KEY = "Id";

    private static LMDDBHelper instance;

    /**
     * Makes every query return an SQLiteCursor, whatever factory the database was opened with.
     */
    private static final SQLiteDatabase.CursorFactory CURSOR_FACTORY = new SQLiteDatabase.CursorFactory() {
        @Override
        public android.database.Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
            return new SQLiteCursor(masterQuery, editTable, query);
        }
    };

    private LMDDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens (and on the first run creates) the shared database. Returns null when no context is
     * available yet or the file cannot be opened.
     */
    public static synchronized LMDDBHelper getDB() {
        if (instance == null) {
            Context context = getContext();
            if (context == null) {
                Log.e(LOGTAG, "no application context to open the database with");
                return null;
            }
            LMDDBHelper helper = new LMDDBHelper(context);
            try {
                helper.getWritableDatabase();
            } catch (SQLException e) {
                Log.e(LOGTAG, "database could not be opened", e);
                return null;
            }
            instance = helper;
        }
        return instance;
    }

    /**
     * The shared database for one operation. readOnly tells that the caller only reads; both ways
     * give the same open instance, which can read and write.
     */
    public static synchronized LMDDBHelper getDB(boolean readOnly) {
        LMDDBHelper helper = getDB();
        if (helper == null) {
            throw new IllegalStateException("database is not available");
        }
        if (readOnly) {
            helper.getReadableDatabase();
        } else {
            helper.getWritableDatabase();
        }
        return helper;
    }

    private static Context getContext() {
        if (LMD.instance() != null && LMD.instance().getApplicationContext() != null) {
            return LMD.instance().getApplicationContext();
        }
        if (LMDApplication.getInstance() != null) {
            return LMDApplication.getInstance().getApplicationContext();
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DBData.LOCATION_TABLE + " ("
                + DBData.LOCATION_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBData.LOCATION_ID + " INTEGER NOT NULL, "
                + DBData.LOCATION_LATITUDE + " REAL, "
                + DBData.LOCATION_LONGITUDE + " REAL, "
                + DBData.LOCATION_NAME + " TEXT, "
                + DBData.LOCATION_ADDRESS + " TEXT, "
                + DBData.LOCATION_WEB_PAGE + " TEXT, "
                + DBData.LOCATION_PHONE + " TEXT, "
                + DBData.LOCATION_EMAIL + " TEXT, "
                + DBData.LOCATION_DESCRIPTION + " TEXT, "
                + DBData.LOCATION_MENU_LINK + " TEXT, "
                + DBData.LOCATION_TICKET_LINK + " TEXT, "
                + DBData.LOCATION_WIFI_PASSWORD + " TEXT, "
                + DBData.LOCATION_PRICE_RANGE_FROM + " INTEGER, "
                + DBData.LOCATION_ORDER_NO + " INTEGER, "
                + DBData.LOCATION_HOT_SALE + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.LOCATION_SALE_PERCENT + " INTEGER, "
                // Read back without a NULL check, so a missing id is stored as 0.
                + DBData.LOCATION_REGION_ID + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.LOCATION_COUNTRY_ID + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.LOCATION_CITY_ID + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.LOCATION_IS_AUDIO_DOWNLOADED + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.LOCATION_HAS_AUDIO + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.LOCATION_DOWNLOAD_ID + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.LOCATION_AUDIO_NAME + " TEXT, "
                + DBData.LOCATION_AUDIO_URL + " TEXT)");

        // No UNIQUE constraint: bookmarking twice adds two rows.
        db.execSQL("CREATE TABLE " + DBData.BOOKMARKS_TABLE + " ("
                + DBData.BOOKMARKS_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBData.BOOKMARKS_LOCATION_ID + " INTEGER NOT NULL)");

        db.execSQL("CREATE TABLE " + DBData.CATEGORY_TABLE + " ("
                + DBData.CATEGORY_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBData.CATEGORY_ID + " INTEGER NOT NULL, "
                + DBData.CATEGORY_NAME + " TEXT, "
                + DBData.CATEGORY_ICON_URL + " TEXT, "
                + DBData.CATEGORY_POSTER_URL + " TEXT)");

        db.execSQL("CREATE TABLE " + DBData.CATEGORY_LOCATION_TABLE + " ("
                + DBData.CATEGORY_LOCATION_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBData.CATEGORY_LOCATION_LOCATION_ID + " INTEGER NOT NULL, "
                + DBData.CATEGORY_LOCATION_CATEGORY_ID + " INTEGER NOT NULL)");

        // Id is the row id returned by an insert; saved locations carry it as their DownloadId.
        db.execSQL("CREATE TABLE " + DBData.DOWNLOADS_TABLE + " ("
                + DBData.DOWNLOADS_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBData.DOWNLOADS_LANGUAGE_ID + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.DOWNLOADS_REGION_ID + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.DOWNLOADS_CATEGORY_ID + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.DOWNLOADS_CATEGORY_NAME + " TEXT, "
                + DBData.DOWNLOADS_CITY_ID + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.DOWNLOADS_PLACE_NAME + " TEXT, "
                + DBData.DOWNLOADS_URL + " TEXT)");

        db.execSQL("CREATE TABLE " + DBData.IMAGES_TABLE + " ("
                + DBData.IMAGES_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBData.IMAGES_LOCATION_ID + " INTEGER NOT NULL, "
                + DBData.IMAGES_IS_DEFAULT + " INTEGER NOT NULL DEFAULT 0, "
                + DBData.IMAGES_URL + " TEXT, "
                + DBData.IMAGES_ORDER_NUMBER + " INTEGER NOT NULL DEFAULT 0)");

        db.execSQL("CREATE TABLE " + DBData.WORKING_HOURS_TABLE + " ("
                + DBData.WORKING_HOURS_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBData.WORKING_HOURS_LOCATION_ID + " INTEGER NOT NULL, "
                + DBData.WORKING_HOURES_WEEK_DAY + " INTEGER, "
                + DBData.WORKING_HOURS_OPEN_24 + " INTEGER, "
                + DBData.WORKING_HOURS_IS_WORKING_DAY + " INTEGER, "
                + DBData.WORKING_HOURS_FROM_HOUR + " INTEGER, "
                + DBData.WORKING_HOURS_FROM_MINUTES + " INTEGER, "
                + DBData.WORKING_HOURS_TO_HOUR + " INTEGER, "
                + DBData.WORKING_HOURS_TO_MINUTES + " INTEGER)");

        db.execSQL("CREATE TABLE " + DBData.SEEN_TABLE + " ("
                + DBData.SEEN_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBData.SEEN_LOCATION_ID + " INTEGER NOT NULL)");

        // Child rows are looked up per location and locations per download.
        db.execSQL("CREATE INDEX idx_locations_location ON " + DBData.LOCATION_TABLE + " (" + DBData.LOCATION_ID + ")");
        db.execSQL("CREATE INDEX idx_locations_download ON " + DBData.LOCATION_TABLE + " (" + DBData.LOCATION_DOWNLOAD_ID + ")");
        db.execSQL("CREATE INDEX idx_category_location ON " + DBData.CATEGORY_LOCATION_TABLE + " (" + DBData.CATEGORY_LOCATION_LOCATION_ID + ")");
        db.execSQL("CREATE INDEX idx_images_location ON " + DBData.IMAGES_TABLE + " (" + DBData.IMAGES_LOCATION_ID + ")");
        db.execSQL("CREATE INDEX idx_working_hours_location ON " + DBData.WORKING_HOURS_TABLE + " (" + DBData.WORKING_HOURS_LOCATION_ID + ")");
    }

    /**
     * Only version 1 exists; a future version starts again from an empty schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] tables = new String[]{
                DBData.LOCATION_TABLE, DBData.BOOKMARKS_TABLE, DBData.CATEGORY_TABLE,
                DBData.CATEGORY_LOCATION_TABLE, DBData.DOWNLOADS_TABLE, DBData.IMAGES_TABLE,
                DBData.WORKING_HOURS_TABLE, DBData.SEEN_TABLE};
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Runs the given SELECT. Never returns null: when the statement fails, the error is logged and
     * an empty cursor is returned.
     */
    public SQLiteCursor executeQuery(String sql) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            return (SQLiteCursor) database.rawQueryWithFactory(CURSOR_FACTORY, sql, null, null);
        } catch (SQLException e) {
            Log.e(LOGTAG, "query failed: " + sql, e);
            return (SQLiteCursor) database.rawQueryWithFactory(CURSOR_FACTORY, "SELECT NULL WHERE 0", null, null);
        }
    }

    /**
     * Inserts one row and returns its row id, or 0 when the insert failed. Null values are left
     * out, so the column keeps its default.
     */
    public long executeInsert(String table, Map<String, ?> values) {
        ContentValues contentValues = toContentValues(values, false);
        try {
            return getWritableDatabase().insertOrThrow(table, PRIMARY_KEY, contentValues);
        } catch (SQLException e) {
            Log.e(LOGTAG, "insert into " + table + " failed", e);
            return 0;
        }
    }

    /**
     * UPDATE table SET values WHERE whereClause. True when at least one row was updated. Null
     * values are written as NULL.
     */
    public boolean executeUpdate(String table, HashMap<String, Object> values, String whereClause) {
        ContentValues contentValues = toContentValues(values, true);
        if (contentValues.size() == 0) {
            return false;
        }
        try {
            return getWritableDatabase().update(table, contentValues, whereClause, null) > 0;
        } catch (SQLException e) {
            Log.e(LOGTAG, "update of " + table + " failed", e);
            return false;
        }
    }

    /**
     * DELETE FROM table WHERE whereClause; returns the number of rows deleted.
     */
    public int executeDelete(String table, String whereClause) {
        try {
            return getWritableDatabase().delete(table, whereClause, null);
        } catch (SQLException e) {
            Log.e(LOGTAG, "delete from " + table + " failed", e);
            return 0;
        }
    }

    /**
     * Copies the map into ContentValues by value type. Booleans go in as 1/0 (ContentValues binds
     * them as integers).
     */
    private static ContentValues toContentValues(Map<String, ?> values, boolean keepNulls) {
        ContentValues contentValues = new ContentValues();
        if (values == null) {
            return contentValues;
        }
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                if (keepNulls) {
                    contentValues.putNull(key);
                }
            } else if (value instanceof Boolean) {
                contentValues.put(key, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long
                    || value instanceof Short || value instanceof Byte) {
                contentValues.put(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                contentValues.put(key, ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                contentValues.put(key, (byte[]) value);
            } else {
                contentValues.put(key, value.toString());
            }
        }
        return contentValues;
    }
}
