/*
 * Opens the TV player's settings panel in Robolectric and steps through it by key: settingsAt
 * starts the activity, presses L and moves down to a fixed row. The rows used are 0 buffer, 2
 * extension decoders, 5 autostart, 8 MAC lock, 10 info, 11 update and 12 privacy policy. Left and
 * Right change a value and Center activates a row. The checks read back FileStore files, the
 * activities and services that were started, and the stub account server.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import app.util.DeviceInfo;
import app.util.FileStore;
import start.Screens;
import stub.AccountServer;

/** The TV player's settings panel (L opens it): values, autostart, its screens, update and MAC lock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class FullscreenActivitySettingsTest {

    @Before
    public void player() throws Exception {
        new FullscreenActivityTest().servers();
        // Every test here plays the shared playlist of FullscreenActivityTest for account "u1".
        AccountServer.playlists.put("u1", Arrays.asList(FullscreenActivityTest.PLAYLIST));
        FileStore.writeFile("chListUpdate", "1");
    }

    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // A shorter settle than in the playback tests, because these key presses only move through
        // the panel.
        Screens.settle(100);
    }

    /** Lets the player work until the condition holds or ten seconds are up; returns the condition. */
    static boolean waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, not the looper's clock, because the condition can wait
        // on real stub-server replies; the final check is returned so the caller can assert it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Screens.settle(100);
        return condition.getAsBoolean();
    }

    /** Starts the player, opens the settings and selects the row. */
    private static Activity settingsAt(int row) {
        Activity activity = FullscreenActivityTest.start();
        press(activity, KeyEvent.KEYCODE_L);
        for (int i = 0; i < row; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        return activity;
    }

    private static boolean shows(Activity activity, String... texts) {
        List<String> shown = Screens.texts(activity);
        // Each text has to appear somewhere on screen, not necessarily in the same row.
        return shown.containsAll(Arrays.asList(texts));
    }

    @Test
    public void changedSettingIsKeptAcrossARestart() {
        Activity activity = settingsAt(0);
        // Two steps right from the default buffer value land on "1000 ms".
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Screens.texts(activity).toString(), shows(activity, "Buffer", "1000 ms"));
        press(activity, KeyEvent.KEYCODE_BACK);
        activity.finish();

        // A fresh activity has to read the value back from its file.
        activity = settingsAt(0);

        assertTrue(Screens.texts(activity).toString(), shows(activity, "Buffer", "1000 ms"));
        // the first value is the default, kept as no file
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Two Lefts return to the first value, and that value is stored by deleting the file.
        assertFalse(FileStore.fileExists("bufferSize"));
    }

    @Test
    public void extensionDecodersSettingReachesTheRebuiltPlayer() {
        Activity activity = settingsAt(2);
        PlayerView view = activity.findViewById(R.id.playerView);
        Player before = view.getPlayer();

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Screens.texts(activity).toString(), shows(activity, "Extension decoders", "On"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screens.settle(500);

        // Reads the activity's private flag by reflection, then checks that the player was built
        // again instead of reused.
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "preferExtensions"));
        assertNotSame(before, view.getPlayer());
    }

    @Test
    public void autostartAsksForTheOverlayPermissionThenRunsTheService() {
        // With the overlay permission missing, turning autostart on has to open the system
        // permission screen for a result and store nothing yet.
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = settingsAt(5);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", permission.getAction());
        assertFalse(FileStore.fileExists("autoStart"));

        ShadowSettings.setCanDrawOverlays(true);
        // The result arrives with the permission now granted, so autostart is saved as "1" and the
        // service is started.
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);

        assertEquals("1", FileStore.readFile("autoStart"));
        assertTrue(shows(activity, "Start with the TV", "On"));
        assertEquals(AutostartService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        // The permission taken away: the next start turns autostart off.
        ShadowSettings.setCanDrawOverlays(false);
        // On the next start with the permission revoked, the file is removed and the service is
        // stopped.
        activity.finish();
        FullscreenActivityTest.start();
        assertFalse(FileStore.fileExists("autoStart"));
        assertEquals(AutostartService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyAndInfoRowsOpenTheirScreens() {
        Activity activity = settingsAt(12);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(NoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenReaderSelectsTheRowItFocuses() {
        Activity activity = settingsAt(12);
        ListView list = activity.findViewById(R.id.epgList);
        int first = list.getFirstVisiblePosition();
        // Row 12 is below the first screen, so the list has scrolled and child 1 is at position
        // first + 1.
        assertTrue(first > 0);
        shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);

        // Sends the focus event that a screen reader sends for the row it lands on.
        list.requestSendAccessibilityEvent(list.getChildAt(1), AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED));

        assertEquals(first + 1, list.getSelectedItemPosition());
    }

    @Test
    public void updateDownloadsTheNewVersionAndOpensTheInstaller() {
        Activity activity = settingsAt(11);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // the storage permission, granted as a user answers the dialog
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The update asks for storage with request code 0; 0 in the result array is
        // PERMISSION_GRANTED.
        assertEquals(0, request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{0});

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://downloads.example/howto/android/files/app-store-release.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // Announces download id 0 as complete, after which the activity has to open the package
        // installer and finish.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Screens.settle(100);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void macLockPinIsSetWhenConfirmedAndReleasedWithZeros() throws Exception {
        // The device's MAC is the key under which the stub account server records the lock.
        String mac = DeviceInfo.buildDeviceInfo().getString("mac");
        Activity activity = settingsAt(8);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        FullscreenActivityLockTest.type(activity, "1234");
        assertTrue(shows(activity, "Please confirm PIN:"));
        // A confirmation that differs from the first PIN is rejected and nothing is set.
        FullscreenActivityLockTest.type(activity, "4321");
        assertTrue(shows(activity, "PIN Error!"));

        // After the error, entering the PIN and its confirmation again sets the lock on the
        // server.
        FullscreenActivityLockTest.type(activity, "1234");
        FullscreenActivityLockTest.type(activity, "1234");
        assertTrue(waitFor(() -> shows(activity, "MAC lock", "On")));
        assertEquals("1234", AccountServer.macLocks.get(mac));

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // "0000" releases the lock on the server and locally, and the selection stays on the MAC
        // lock row.
        FullscreenActivityLockTest.type(activity, "0000");
        assertTrue(waitFor(() -> shows(activity, "MAC lock", "Off")));
        assertFalse(AccountServer.macLocks.containsKey(mac));
        assertFalse(FileStore.fileExists("macLock"));
        assertEquals(8, ((ListView) activity.findViewById(R.id.epgList)).getSelectedItemPosition());
    }
}
