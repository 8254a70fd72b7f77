package ge.lemondo.guideu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.MapsActivity;
import stubs.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start: the backend replacement on 127.0.0.1 with the app's four API
 * objects pointed at it, waiting for network answers on the main looper, and what a screen shows.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts a fresh backend replacement and points the app's API objects at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        LMDApplication app = LMDApplication.getInstance();
        app.locationApi.setBasePath(server.basePath());
        app.accountApi.setBasePath(server.basePath());
        app.cardApi.setBasePath(server.basePath());
        app.tourApi.setBasePath(server.basePath());
        Utils.savePreference(MapsActivity.DIRECTIONS_URL_PREFERENCE, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** A fresh backend replacement for each test, stopped after it. */
    public static class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = startBackend();
        }

        @Override
        protected void after() {
            server.stop();
            // MainActivity installs the app's crash handler, which ends the process; the JVM runs on.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on real network threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    /** The texts of the shown TextViews (buttons included) under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts, false);
        return texts;
    }

    /** Like visibleTexts, leaving out what lies off the screen (other pages, scrolled away). */
    public static List<String> onScreenTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts, true);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts, boolean onScreenOnly) {
        if (view.getVisibility() != View.VISIBLE || onScreenOnly && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts, onScreenOnly);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
