package ge.lemondo.guideu;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.wizard.WizardActivity;
import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the backend replacement on 127.0.0.1 and the app opened in Robolectric from
 * its launcher: the first-run wizard, Skip, then the main screen, whose visible texts are printed
 * and whose screenshot goes to target/screenshot.png. Not part of the test run (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            LMDApplication app = LMDApplication.getInstance();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity launched = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

            Intent wizardIntent = shadowOf(launched).getNextStartedActivity();
            WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, wizardIntent).setup().get();
            System.out.println("Wizard: " + TestSupport.onScreenTexts(wizard.getWindow().getDecorView()));
            wizard.onSkipClick(null);

            Intent mainIntent = shadowOf(wizard).getNextStartedActivity();
            final MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
            TestSupport.waitFor(() -> LocationsManager.getInstance().haveData());
            TestSupport.waitFor(() -> true);

            System.out.println("Main screen: " + TestSupport.onScreenTexts(main.getWindow().getDecorView()));
            File png = new File("target/screenshot.png");
            TestSupport.screenshot(main, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
