/*
 * Checks that the autoStart value in FileStore decides whether a boot or screen-on broadcast opens
 * AccessActivity. Each test sends the broadcast, runs the main looper until it is idle so the
 * receiver runs, and then reads the next activity the application started.
 */
package eu.ixnolix.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.FileStore;
import ixnolix.app.AccessActivity;
import ixnolix.app.AutostartService;

@RunWith(RobolectricTestRunner.class)
public class AutostartActivityTest {

    private static Intent bootAndNextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must be idled before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void onBootTheLauncherStartsWhenAutostartIsOn() {
        FileStore.writeFile("autoStart", "1");
        assertEquals(AccessActivity.class.getName(), bootAndNextScreen().getComponent().getClassName());
    }

    @Test
    public void onScreenOnTheAutostartServiceStartsTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AutostartService.class).create().startCommand(0, 1);
        // The flag is written after the service starts, so it is read when each broadcast arrives,
        // not when the service is created.
        FileStore.writeFile("autoStart", "1");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccessActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        FileStore.writeFile("autoStart", "0");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onBootNothingStartsWhenAutostartIsOff() {
        // No stored value behaves like "0".
        assertNull(bootAndNextScreen());
        FileStore.writeFile("autoStart", "0");
        assertNull(bootAndNextScreen());
    }
}
