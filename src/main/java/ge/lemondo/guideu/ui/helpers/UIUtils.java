package ge.lemondo.guideu.ui.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.enums.LanguagesEnum;
import ge.lemondo.guideu.ui.helpers.Loader.BallPulseIndicator;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Static UI helpers: the chosen language and locale, the app fonts, the custom action bar, the
 * global progress indicator, location and distance, and small formatting helpers.
 */
public class UIUtils {

    private static final String LOGTAG = UIUtils.class.getCanonicalName();

    /**
     * Mean earth radius in miles; distances are shown as "miles away".
     */
    private static final double EARTH_RADIUS_MILES = 3958.8;

    // App fonts, loaded from the assets by LMDApplication at start.
    public static Typeface fontSemiBold;
    public static Typeface fontLight;
    public static Typeface fontMedium;
    public static Typeface fontBoldGeorgian;
    public static Typeface fontCapsGeorgian;
    public static Typeface fontNormalGeorgian;

    /**
     * The global progress indicator shown by showProgressBar, null while none is shown.
     */
    private static Dialog progressDialog;

    //region Language

    /**
     * Code of the chosen language ("en", "ka" or "ru"), saved under "locale". Before one is chosen
     * it is the device language when the app offers it, otherwise English.
     */
    public static String getLangString() {
        String lang = Utils.getValue(Constants.Language.LOCALE, null);
        if (!TextUtils.isEmpty(lang)) {
            return lang;
        }
        String deviceLang = Locale.getDefault().getLanguage();
        if (Constants.Language.GEORGIAN.equals(deviceLang) || Constants.Language.RUSSIAN.equals(deviceLang)) {
            return deviceLang;
        }
        return Constants.Language.ENGLISH;
    }

    /**
     * Numeric id of the chosen language in LanguagesEnum order: 0 English, 1 Georgian, 2 Russian.
     */
    public static int getLangId() {
        switch (getLangString()) {
            case Constants.Language.GEORGIAN:
                return LanguagesEnum.GEO.ordinal();
            case Constants.Language.RUSSIAN:
                return LanguagesEnum.RUS.ordinal();
            default:
                return LanguagesEnum.ENG.ordinal();
        }
    }

    /**
     * Applies the chosen language to the given context's resources, the application's resources and
     * the default locale, so strings read afterwards are in that language.
     */
    public static void setLocale(Context context) {
        Locale locale = new Locale(getLangString());
        Locale.setDefault(locale);

        updateResources(context.getResources(), locale);
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null && applicationContext.getResources() != context.getResources()) {
            updateResources(applicationContext.getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    //endregion

    //region Preferences

    /**
     * Name of the chosen region or city in the chosen language, as saved when it was picked. Falls
     * back to the English name, and for the default region (1) to Tbilisi.
     */
    public static String getRegionName() {
        String key;
        switch (getLangString()) {
            case Constants.Language.GEORGIAN:
                key = Constants.ConstStrings.REGION_NAME_KA;
                break;
            case Constants.Language.RUSSIAN:
                key = Constants.ConstStrings.REGION_NAME_RU;
                break;
            default:
                key = Constants.ConstStrings.REGION_NAME_EN;
        }
        String name = Utils.getValue(key, null);
        if (TextUtils.isEmpty(name)) {
            name = Utils.getValue(Constants.ConstStrings.REGION_NAME_EN, null);
        }
        if (TextUtils.isEmpty(name) && Utils.getValue(Constants.ConstStrings.REGION_ID, 1) == 1
                && LMDApplication.getInstance() != null) {
            name = LMDApplication.getInstance().getString(R.string.text_tbilisi);
        }
        return name == null ? "" : name;
    }

    /**
     * Access token of the signed-in user, or null when nobody is signed in.
     */
    public static String getAccessToken() {
        return Utils.getValue(Constants.ConstStrings.USER_ACCESS_TOKEN, null);
    }

    public static String getRefreshToken() {
        return Utils.getValue(Constants.ConstStrings.USER_REFRESH_TOKEN, null);
    }

    //endregion

    //region Action bar

    /**
     * Replaces the action bar content with the app's bar (layout_action_bar): a back button that
     * calls the activity's goBack(View), the title, and on the right the share, bookmark
     * (R.id.btn_bookmark) and download (R.id.btn_download) buttons. Each button is shown only when
     * its listener is given, and the listener is set on the ImageView itself. With twoLineTitle a
     * title of the form "place,category" is shown on two lines, the part after the first comma on
     * the second.
     */
    public static void showActionBar(Activity activity, ActionBar actionBar, String title,
                                     View.OnClickListener shareListener,
                                     View.OnClickListener bookmarkListener,
                                     View.OnClickListener downloadListener,
                                     boolean twoLineTitle) {
        if (actionBar == null) {
            Log.e(LOGTAG, "no action bar in " + activity.getClass().getSimpleName());
            return;
        }
        // Inflated in the action bar's themed context, which wraps the activity, so the back
        // button's android:onClick="goBack" reaches the activity.
        View bar = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.layout_action_bar, null);

        TextView txtTitle = (TextView) bar.findViewById(R.id.txt_action_bar_title);
        String text = title == null ? "" : title;
        int comma = text.indexOf(',');
        if (twoLineTitle && comma >= 0) {
            text = text.substring(0, comma).trim() + "\n" + text.substring(comma + 1).trim();
            txtTitle.setMaxLines(2);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        txtTitle.setText(text);

        setActionBarButton((ImageView) bar.findViewById(R.id.btn_share), shareListener);
        setActionBarButton((ImageView) bar.findViewById(R.id.btn_bookmark), bookmarkListener);
        setActionBarButton((ImageView) bar.findViewById(R.id.btn_download), downloadListener);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The bar fills the whole width, without the toolbar's start inset.
        if (bar.getParent() instanceof Toolbar) {
            ((Toolbar) bar.getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    private static void setActionBarButton(ImageView button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        button.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region Progress

    /**
     * Shows the global loading indicator (three pulsing balls) over the activity until
     * hideProgressBar() is called. Only one is shown at a time.
     */
    public static void showProgressBar(Activity activity, boolean cancelable) {
        hideProgressBar();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final BallPulseIndicator indicator = new BallPulseIndicator(activity);
        indicator.setColor(ContextCompat.getColor(activity, R.color.colorAccent));

        ImageView indicatorView = new ImageView(activity);
        indicatorView.setImageDrawable(indicator);
        int size = dpToPx(64);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(indicatorView, new ViewGroup.LayoutParams(size, size));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                indicator.stop();
            }
        });
        progressDialog = dialog;
        dialog.show();
        indicator.start();
    }

    /**
     * Closes the indicator opened by showProgressBar; does nothing when none is shown.
     */
    public static void hideProgressBar() {
        if (progressDialog == null) {
            return;
        }
        Dialog dialog = progressDialog;
        progressDialog = null;
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The activity's window is already gone.
            Log.w(LOGTAG, "progress dialog already detached", e);
        }
    }

    //endregion

    //region Location

    /**
     * The most recent last known position of any enabled provider, or null when there is none or
     * the location permission is missing.
     */
    public static Location getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                Log.w(LOGTAG, "no location permission for " + provider);
            } catch (IllegalArgumentException e) {
                Log.w(LOGTAG, "unknown location provider " + provider);
            }
        }
        return best;
    }

    /**
     * Great-circle (haversine) distance between two points, in miles.
     */
    public static double calculationByDistance(LatLng startPoint, LatLng endPoint) {
        double lat1 = Math.toRadians(startPoint.latitude);
        double lat2 = Math.toRadians(endPoint.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(endPoint.longitude - startPoint.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.min(1, Math.sqrt(a)));
        return EARTH_RADIUS_MILES * c;
    }

    //endregion

    //region Downloads

    /**
     * True when the download folder (where the audio goes) has more free space than the given
     * number of bytes.
     */
    public static boolean checkMemory(double requiredBytes) {
        LMDApplication application = LMDApplication.getInstance();
        if (application == null) {
            return false;
        }
        File directory = application.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        if (directory == null) {
            directory = application.getFilesDir();
        }
        long freeBytes = directory.getUsableSpace();
        Log.i(LOGTAG, "free space " + freeBytes + ", required " + (long) requiredBytes);
        return freeBytes > requiredBytes;
    }

    /**
     * File name of a location's audio guide in one language, e.g. "audio_12_en.mp3". The same
     * name is used to save, play and delete it.
     */
    public static String getAudioName(long locationId, String lang) {
        return "audio_" + locationId + "_" + lang + ".mp3";
    }

    //endregion

    //region Formatting

    /**
     * Day name in the context's language. 1 to 6 are Monday to Saturday; 7 and 0 are Sunday.
     */
    public static String getWeekDay(Context context, Integer weekDay) {
        if (weekDay == null) {
            return "";
        }
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        if (locale == null) {
            locale = new Locale(getLangString());
        }
        int calendarDay;
        if (weekDay == 0 || weekDay == 7) {
            calendarDay = Calendar.SUNDAY;
        } else if (weekDay >= 1 && weekDay <= 6) {
            calendarDay = Calendar.MONDAY + weekDay - 1;
        } else {
            return String.valueOf(weekDay);
        }
        String name = DateFormatSymbols.getInstance(locale).getWeekdays()[calendarDay];
        if (TextUtils.isEmpty(name)) {
            return String.valueOf(weekDay);
        }
        // Georgian has no capital letters in running text (upper case gives the Mtavruli
        // script), so only the other languages get a capital first letter.
        if (Constants.Language.GEORGIAN.equals(locale.getLanguage())) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * Shortens the text view to maxLines lines ending in "... expandText"; tapping expandText shows
     * the whole text. With viewMore false the whole text is shown. Spans of the text (for example
     * from HTML) are kept.
     */
    public static void makeTextViewResizable(final TextView textView, final int maxLines, final String expandText,
                                             final boolean viewMore, final Context context) {
        final CharSequence fullText = textView.getText();
        if (!viewMore || maxLines <= 0) {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setText(fullText);
            return;
        }
        if (textView.getLayout() != null) {
            collapseText(textView, fullText, maxLines, expandText, context);
            return;
        }
        // The line breaks are known only after layout.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (textView.getLayout() == null) {
                    return;
                }
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                collapseText(textView, fullText, maxLines, expandText, context);
            }
        });
    }

    private static void collapseText(final TextView textView, final CharSequence fullText, int maxLines,
                                     String expandText, Context context) {
        if (textView.getLayout().getLineCount() <= maxLines || fullText.length() == 0) {
            return;
        }
        int lineEnd = textView.getLayout().getLineEnd(maxLines - 1);
        // Room for "... " and the link on the last line.
        int cut = Math.max(0, Math.min(lineEnd, fullText.length()) - expandText.length() - 4);
        while (cut > 0 && Character.isWhitespace(fullText.charAt(cut - 1))) {
            cut--;
        }
        final int linkColor = ContextCompat.getColor(context, R.color.colorAccent);

        SpannableStringBuilder collapsed = new SpannableStringBuilder(fullText.subSequence(0, cut));
        collapsed.append("... ");
        int linkStart = collapsed.length();
        collapsed.append(expandText);
        collapsed.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setText(fullText);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(linkColor);
                paint.setUnderlineText(false);
            }
        }, linkStart, collapsed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(collapsed, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getDisplayWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    //endregion
}
