/*
 * Application subclass that sets up shared services once per process start and exposes them
 * through a static instance. onCreate stores the instance, prepares the API invoker and the LMD
 * singleton, configures image loading, the social and analytics SDKs, maps, fonts and locale, then
 * builds four REST clients with an x-api-key header. The clients' host, test or production, comes
 * from the stored "is_test" flag. Preferences, the download manager and the analytics tracker are
 * created only on their first request.
 */
package ge.lemondo.guideu;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vk.sdk.VKSdk;

import ge.lemondo.guideu.core.events.LMDEvent;
import ge.lemondo.guideu.core.events.LMDEventListener;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.ApiInvoker;
import io.swagger.client.api.AccountApi;
import io.swagger.client.api.CardApi;
import io.swagger.client.api.LocationApi;
import io.swagger.client.api.TourApi;

import org.infobip.mobile.messaging.MobileMessaging;

public class LMDApplication extends Application implements LMDEventListener {

    /**
     * Set in onCreate; getInstance returns null before that, and setInstance can replace it.
     */
    private static LMDApplication instance;
    /**
     * These four clients are created in onCreate and always switched together by changeApiStage.
     */
    public io.swagger.client.api.LocationApi locationApi;
    public io.swagger.client.api.AccountApi accountApi;
    public io.swagger.client.api.CardApi cardApi;
    public io.swagger.client.api.TourApi tourApi;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main looper.
     */
    private Handler handler;

    public Handler getHandler() {
        return handler;
    }

    public static LMDApplication getInstance() {
        return instance;
    }

    public static void setInstance(LMDApplication instance) {
        LMDApplication.instance = instance;
    }

    private SharedPreferences preferences;

    public SharedPreferences getPreferences() {
        if (preferences == null)
            preferences = getSharedPreferences("GuideU", MODE_PRIVATE);
        return preferences;
    }

    private DownloadManager mDownloadManager;

    public DownloadManager getDownloadManager() {
        // The system service is looked up once and cached for later calls.
        if (mDownloadManager == null)
            mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        return mDownloadManager;
    }


    @Override
    public void onCreate() {

        setTheme(R.style.AppTheme);
        super.onCreate();

        handler = new Handler();

        // Assigned early, so getInstance is non-null for everything set up below.
        instance = this;
        ApiInvoker.initializeInstance();
        ApiInvoker.getInstance().setConnectionTimeout(1);
        // LMD receives the application context here and opens its preferences and database helper.
        LMD.create(getApplicationContext());

        // Default options for every ImageLoader display: memory and disk caching, the view is
        // reset before loading, and def_image is shown while loading and for empty URIs.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.def_image)
                .showImageOnLoading(R.drawable.def_image)
                .build();
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                        .denyCacheImageMultipleSizesInMemory()
                        .defaultDisplayImageOptions(options)
                        .build();
        ImageLoader.getInstance().init(config);

        // Icon options use icon_default on failure and for empty URIs and set no loading image;
        // callers get them through getOptionsForIcon.
        this.optionsForIcon = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.icon_default)
                .showImageForEmptyUri(R.drawable.icon_default)
                .build();
        FacebookSdk.sdkInitialize(getApplicationContext());
        VKSdk.initialize(getApplicationContext());

        // getDefaultTracker dereferences sAnalytics, so it must be set here before any tracking
        // call.
        sAnalytics = GoogleAnalytics.getInstance(this);

        // GMS
        MapsInitializer.initialize(getApplicationContext());
        initAppFonts();

        UIUtils.setLocale(getBaseContext());

        // All clients share the same key header; their base path is set later by changeApiStage.
        locationApi = new io.swagger.client.api.LocationApi();
        locationApi.addHeader("x-api-key", "API_KEY_PLACEHOLDER");

        accountApi = new io.swagger.client.api.AccountApi();
        accountApi.addHeader("x-api-key", "API_KEY_PLACEHOLDER");

        cardApi = new io.swagger.client.api.CardApi();
        cardApi.addHeader("x-api-key", "API_KEY_PLACEHOLDER");

        tourApi = new io.swagger.client.api.TourApi();
        tourApi.addHeader("x-api-key", "API_KEY_PLACEHOLDER");

        // Restores the last chosen stage, or production when no flag is stored; it must follow the
        // client creation above.
        changeApiStage(getPreferences().getBoolean("is_test", false));

        new MobileMessaging.Builder(this).build();
    }

    /**
     * The test host differs from production only by port 8090.
     */
    final private static String testUrl = "https://api.tours.example:8090/v1";
    final private static String baseUrl = "https://api.tours.example/v1";

    /**
     * Points all four clients at one host and stores the choice under "is_test", so the next
     * onCreate restores it. For example, changeApiStage(true) sends every call to the test host
     * and stores true; apply writes it in the background.
     */
    public void changeApiStage(boolean isTest) {
        if (isTest) {
            accountApi.setBasePath(testUrl);
            cardApi.setBasePath(testUrl);
            locationApi.setBasePath(testUrl);
            tourApi.setBasePath(testUrl);
        } else {
            accountApi.setBasePath(baseUrl);
            cardApi.setBasePath(baseUrl);
            locationApi.setBasePath(baseUrl);
            tourApi.setBasePath(baseUrl);
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("is_test", isTest);
        editor.apply();
    }

    /**
     * Initializing application custom fonts
     */
    private void initAppFonts() {
        // Each font is loaded once into a static UIUtils field that the UI reads afterwards.
        UIUtils.fontSemiBold = Typeface.createFromAsset(getAssets(), Constants.AppFonts.FONT_SEMI_BOLD);
        UIUtils.fontLight = Typeface.createFromAsset(getAssets(), Constants.AppFonts.FONT_LIGHT);
        UIUtils.fontMedium = Typeface.createFromAsset(getAssets(), Constants.AppFonts.FONT_MEDIUM);
        UIUtils.fontBoldGeorgian = Typeface.createFromAsset(getAssets(), Constants.AppFonts.FONT_GEORGIAN_CAPS_BOLD);
        UIUtils.fontCapsGeorgian = Typeface.createFromAsset(getAssets(), Constants.AppFonts.FONT_GEORGIAN_CAPS);
        UIUtils.fontNormalGeorgian = Typeface.createFromAsset(getAssets(), Constants.AppFonts.FONT_GEORGIAN_NORMAL);
    }

    private DisplayImageOptions optionsForIcon;

    public DisplayImageOptions getOptionsForIcon() {
        return optionsForIcon;
    }

    @Override
    public void onEvent(LMDEvent event, Object data) {
    }

    // Object to track mobile app analytics data
    private static GoogleAnalytics sAnalytics;

    /**
     * Tracker object to track mobile app analytics
     */
    private static Tracker sTracker;


    /**
     * Synchronized creation of default tracker
     * @see Tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The synchronized method keeps two concurrent first calls from each building a tracker;
        // later calls return the cached one.
        if (sTracker == null)
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);

        return sTracker;
    }

    /**
     * The screen name stays set on the shared tracker, so later hits sent through it carry that
     * name too.
     */
    public void trackScreenView(String screenName) {
        Log.i("ContentValues", "Setting screen name: " + screenName);

        // Set screen name.
        getDefaultTracker().setScreenName(screenName);

        // Send a screen view.
        getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
}
