/*
 * Follows a first launch under Robolectric. The launcher intent opens MainActivity, which starts
 * WizardActivity. Skipping the wizard starts MainActivity again, which now shows Explore, Card and
 * Map tabs. The test then waits for location data and checks that both API stages use https base
 * paths.
 */
package ge.lemondo.guideu;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ge.lemondo.guideu.core.managers.LocationsManager;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.wizard.WizardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit rule from TestSupport that is run around each test; MainActivity's data load in this
     * test goes through it.
     */
    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @Test
    public void firstRunShowsWizardAndSkipReachesTheThreeTabs() throws Exception {
        LMDApplication app = LMDApplication.getInstance();
        assertTrue(app instanceof LMDApplication);
        // The launch intent comes from the package manager, so the test starts from the manifest's
        // launcher entry and not from a hand-built intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // Robolectric does not start activities by itself; the shadow records the intent
        // MainActivity started, and the test builds the wizard from it.
        Intent wizardIntent = shadowOf(launched).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), wizardIntent.getComponent().getClassName());
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, wizardIntent).setup().get();
        wizard.findViewById(R.id.text_skip).performClick();

        // Skip is expected to hand over to MainActivity; the intent it started is used to build
        // the second MainActivity.
        Intent mainIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Explore", tabs.getTabAt(0).getText().toString());
        assertEquals("Card", tabs.getTabAt(1).getText().toString());
        assertEquals("Map", tabs.getTabAt(2).getText().toString());
        // Blocks until the LocationsManager singleton has data, so the load that this MainActivity
        // started has finished before the API stage is switched below.
        TestSupport.waitFor(() -> LocationsManager.getInstance().haveData());

        // Both API stages reach the backend over TLS.
        for (boolean test : new boolean[]{false, true}) {
            // Each pass switches the application's stage, false and then true, and reads
            // accountApi's base path after the switch.
            app.changeApiStage(test);
            assertTrue(app.accountApi.getBasePath().startsWith("https://"));
        }
    }
}
