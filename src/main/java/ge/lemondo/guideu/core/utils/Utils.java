package ge.lemondo.guideu.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import ge.lemondo.guideu.LMD;
import ge.lemondo.guideu.LMDApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: the app's preferences (file "GuideU", private) and a few formatting helpers.
 * Each value type is written and read with its own overload, so a key always keeps one type.
 */
public class Utils {

    private static final String LOGTAG = Utils.class.getCanonicalName();

    private static final String PREFERENCES_NAME = "GuideU";

    /**
     * The shared preferences of the running app, or null before the application object exists.
     */
    private static SharedPreferences getPreferences() {
        if (LMDApplication.getInstance() != null) {
            return LMDApplication.getInstance().getPreferences();
        }
        if (LMD.instance() != null) {
            if (LMD.instance().settingsPreference != null) {
                return LMD.instance().settingsPreference;
            }
            return LMD.instance().getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return null;
    }

    // Values are committed at once: the crash handler saves its report right before the process
    // exits, so an asynchronous write could be lost.
    public static void savePreference(String key, boolean value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            Log.e(LOGTAG, "preferences not available, " + key + " not saved");
            return;
        }
        preferences.edit().putBoolean(key, value).commit();
    }

    public static void savePreference(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            Log.e(LOGTAG, "preferences not available, " + key + " not saved");
            return;
        }
        preferences.edit().putString(key, value).commit();
    }

    public static void savePreference(String key, int value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            Log.e(LOGTAG, "preferences not available, " + key + " not saved");
            return;
        }
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * The stored value, or defaultValue when the key is missing, the preferences are not available
     * yet or the key holds a value of another type.
     */
    public static boolean getValue(String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return defaultValue;
        }
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            Log.e(LOGTAG, key + " is not a boolean", e);
            return defaultValue;
        }
    }

    public static int getValue(String key, int defaultValue) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return defaultValue;
        }
        try {
            return preferences.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            Log.e(LOGTAG, key + " is not an int", e);
            return defaultValue;
        }
    }

    public static String getValue(String key, String defaultValue) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return defaultValue;
        }
        try {
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            Log.e(LOGTAG, key + " is not a string", e);
            return defaultValue;
        }
    }

    /**
     * Player time text: "m:ss", or "h:mm:ss" from one hour on. For example 65000 gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = Math.max(0, milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Crash report text: time, device and app build, then the full stack trace with its causes.
     */
    public static String handleException(Throwable exception) {
        StringBuilder report = new StringBuilder();
        report.append("Time: ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append('\n');
        report.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");

        Context context = LMDApplication.getInstance();
        if (context != null) {
            try {
                report.append("App: ").append(context.getPackageName()).append(' ')
                        .append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
                        .append('\n');
            } catch (Exception e) {
                report.append("App: ").append(context.getPackageName()).append('\n');
            }
        }
        report.append('\n');

        if (exception == null) {
            report.append("Unknown error");
            return report.toString();
        }
        StringWriter stackTrace = new StringWriter();
        PrintWriter writer = new PrintWriter(stackTrace);
        exception.printStackTrace(writer);
        writer.flush();
        report.append(stackTrace.toString());
        return report.toString();
    }
}
