/*
 * Runs the launcher screen against the stub servers and checks which screen it opens next, along
 * with the FileStore values it leaves. The cases cover licence, server, cache, refresh and device
 * type. The class-wide configuration is a landscape D-pad device, and one test switches to a
 * portrait touch device.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.FileStore;
import start.Screens;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class AccessActivityTest {

    @Before
    public void servers() {
        // Each test starts with the servers running; the no-server tests stop StubServer
        // themselves.
        Screens.startServers();
    }

    /** Starts the launcher as the user does and returns the screen it opens. */
    private static String next() {
        Activity access = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), AccessActivity.class));
        // Gives null when no next screen starts within the wait.
        Intent next = Screens.waitForNext(access, 10000);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void anUnlicensedDeviceIsSentToThePurchaseScreen() {
        assertEquals(InAppBillingActivity.class.getName(), next());
        assertEquals("default", FileStore.readFile("myUzer"));
        assertEquals("on", FileStore.readFile("firstRun"));
    }

    @Test
    public void withNoServerTheDeviceGetsThePlaylistScreen() {
        StubServer.stop();
        assertEquals(NoListActivity.class.getName(), next());
        assertEquals("nolist", FileStore.readFile("myUzer"));
    }

    @Test
    public void withNoServerACachedListOpensThePlayer() {
        StubServer.stop();
        FileStore.writeFile("myUzer", "u1");
        // A stored user and stored channel data are enough to open the player when the server
        // cannot be reached.
        FileStore.writeFile("chData", "cached");
        assertEquals(FullscreenActivity.class.getName(), next());
    }

    @Test
    public void aRecentListIsNotFetchedAgainUntilARefreshIsAsked() {
        FileStore.writeFile("firstRun", "on");
        // A list fetched a minute ago counts as recent, so the player opens without a new fetch.
        FileStore.writeFile("plistTime", String.valueOf(System.currentTimeMillis() / 1000L - 60));
        assertEquals(FullscreenActivity.class.getName(), next());

        FileStore.writeFile("plistUpdate", "1");
        assertEquals(InAppBillingActivity.class.getName(), next());
        // The refresh request flag is cleared once it has been acted on.
        assertEquals("", FileStore.readFile("plistUpdate"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port-finger-nonav")
    public void aTouchDeviceGoesToThePlaylistPortal() {
        assertEquals(MyListActivity.class.getName(), next());
    }
}
