/*
 * Drives the account screens under Robolectric: NoListActivity, TrialExpiredActivity,
 * InAppBillingActivity and two screens that show a web page. Each test seeds FileStore keys such
 * as deviceStatus, newVersion, macLock or myUzer before it opens a screen, then checks visible
 * labels, toasts, stored files and the intent the screen starts next. The helpers open, text and
 * nextScreen wrap launching, reading a label only while it is visible, and waiting for the next
 * started screen.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceInfo;
import app.util.FileStore;
import app.util.HttpClient;
import ixnolix.app.common.App;
import start.Screens;
import stub.AccountServer;

/**
 * The qualifiers give a landscape screen of 960 by 540 dp with directional-pad navigation, the
 * layout every test here reads views from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class AccountScreensTest {

    @Before
    public void servers() {
        Screens.startServers();
        // The flag is static and lives on between tests in one process, so a test that sets it
        // true would change where the exit button leads in later tests; resetting it before each
        // test removes that order dependence.
        App.trialExpired = false;
    }

    /**
     * Sets the component on the caller's intent in place, keeping any extras it already holds such
     * as nolist, and hands it to Screens.launch.
     */
    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Screens.launch(intent.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Gives null for a label that is GONE or INVISIBLE, so assertNull checks that a label is
        // hidden rather than empty; an id that is not a TextView fails the cast.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static String nextScreen(Activity activity) {
        Intent next = Screens.waitForNext(activity, 10000);
        // Waits up to 10000 ms; an explicit intent yields its class name, an implicit one its
        // action, and no intent yields null.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void noListShowsTheDeviceItsStatusAndTheNewVersion() {
        FileStore.writeFile("newVersion", "5.0");
        Activity screen = open(NoListActivity.class, new Intent());
        assertEquals(DeviceInfo.buildDeviceInfo().optString("mac"), text(screen, R.id.textView_mac));
        // No uid is stored in this test, so the ID label shows only its prefix.
        assertEquals("ID:", text(screen, R.id.textView_uuid));
        assertNull(text(screen, R.id.textView_status));
        assertEquals("New version 5.0 is available", text(screen, R.id.text_update));
        assertTrue(screen.findViewById(R.id.button_update).isShown());
        assertNull(text(screen, R.id.textView_nolist));
        assertFalse(screen.findViewById(R.id.button_unlock).isShown());
    }

    @Test
    public void noListBadgesAnActiveAndATrialDevice() {
        // skipUid is written first; the next test shows that without it an active device is asked
        // for its account when the screen opens.
        FileStore.writeFile("skipUid", "1");
        FileStore.writeFile("deviceStatus", "active");
        assertEquals("Premium", text(open(NoListActivity.class, new Intent()), R.id.textView_status));
        FileStore.writeFile("deviceStatus", "trial");
        assertEquals("Trial", text(open(NoListActivity.class, new Intent()), R.id.textView_status));
        FileStore.writeFile("deviceStatus", "expired");
        // expired has no badge: the status label is hidden, so text gives null.
        assertNull(text(open(NoListActivity.class, new Intent()), R.id.textView_status));
    }

    @Test
    public void noListAsksOnceForTheAccountAndKeepsItAsTheUid() {
        FileStore.writeFile("deviceStatus", "active");
        Activity screen = open(NoListActivity.class, new Intent());
        // The screen starts the account chooser for a result, and receiveResult returns the picked
        // name the way AccountManager would.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "viewer@example.com"));
        assertEquals("viewer@example.com", FileStore.readFile("uid"));
        // With uid stored, a second open starts no chooser at all.
        assertNull(shadowOf(open(NoListActivity.class, new Intent())).getNextStartedActivityForResult());
    }

    @Test
    public void unlockReleasesTheMacLockOnTheServer() {
        FileStore.writeFile("macLock", "1234");
        String mac = DeviceInfo.buildDeviceInfo().optString("mac");
        // The same code is kept on the device and on AccountServer for this MAC, which is what
        // makes the unlock button show.
        AccountServer.macLocks.put(mac, "1234");
        Activity screen = open(NoListActivity.class, new Intent());
        Button unlock = screen.findViewById(R.id.button_unlock);
        assertTrue(unlock.isShown());
        assertEquals("Unlock ID", unlock.getText().toString());
        unlock.performClick();
        // Gives the unlock 1500 ms to reach AccountServer before the server record, the local file
        // and the button are checked.
        Screens.settle(1500);
        assertFalse(AccountServer.macLocks.containsKey(mac));
        assertFalse(FileStore.fileExists("macLock"));
        assertFalse(unlock.isShown());
        assertEquals("ID Unlocked!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noListButtonsLeadToTheLauncherAndThePurchaseOrTrialScreen() {
        Activity screen = open(NoListActivity.class, new Intent());
        screen.findViewById(R.id.button_exit).performClick();
        // With trialExpired false the exit button leads to the purchase screen.
        assertEquals(InAppBillingActivity.class.getName(), nextScreen(screen));
        App.trialExpired = true;
        screen.findViewById(R.id.button_exit).performClick();
        // The same screen instance now leads to the trial screen, so the flag is read when the
        // button is clicked, not when the screen opened.
        assertEquals(TrialExpiredActivity.class.getName(), nextScreen(screen));
        screen.findViewById(R.id.button_access).performClick();
        assertEquals(AccessActivity.class.getName(), nextScreen(screen));
        // Choosing access also leaves plistUpdate set to 1.
        assertEquals("1", FileStore.readFile("plistUpdate"));
    }

    @Test
    public void noListForAMissingListWaitsForTheUploadedList() throws Exception {
        // The stored user must match the user field in the upload below, or the screen keeps
        // waiting.
        FileStore.writeFile("myUzer", "waiting-user");
        // Built through a controller instead of open so the same screen can be paused and resumed;
        // the nolist extra puts it into the waiting mode.
        ActivityController<NoListActivity> controller = Robolectric.buildActivity(NoListActivity.class, new Intent().putExtra("nolist", true)).setup();
        Activity screen = controller.get();
        assertEquals(screen.getString(R.string.no_playlist), text(screen, R.id.textView_nolist));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time with nothing uploaded must start no other screen.
        assertNull(Screens.waitForNext(screen, 1000));
        // A pause without a stop (a dialog over the screen) keeps one poll, not two.
        controller.pause().resume();

        // The upload body is a JSON header line naming the user, followed by the playlist text;
        // once it has arrived the screen moves on to access.
        HttpClient.upload("https://scr.portal.example/scripts/process_upload_blob.php", new ByteArrayInputStream(
                "{\"user\":\"waiting-user\",\"urls\":[]}\n#EXTPLIST\n#EXTM3U\n#EXTINF:-1,One\nhttps://streams.example/one.m3u8".getBytes()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(AccessActivity.class.getName(), nextScreen(screen));
        // A second wait finding nothing shows that the move to access happened only once.
        assertNull(Screens.waitForNext(screen, 1000));
    }

    @Test
    public void updateDownloadsTheNewVersionIntoTheAppsOwnFolder() {
        // Any stored version, here 1, is enough to show the update button.
        FileStore.writeFile("newVersion", "1");
        Activity screen = open(NoListActivity.class, new Intent());
        screen.findViewById(R.id.button_update).performClick();
        // Android 10 and later need no storage permission for the app's own download folder.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        // The download is queued on the system DownloadManager, and its first request carries the
        // release package address.
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://backend.example/howto/android/files/app-store-release.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // A denied storage permission, result -1 being PERMISSION_DENIED, still ends the update
        // with a toast.
        screen.onRequestPermissionsResult(0, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        assertEquals("Update cancelled!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trialExpiredShowsTheMacKeepsCheckingAndOffersAccess() {
        // firstRun is on when the screen opens and must be gone once access is chosen.
        FileStore.writeFile("firstRun", "on");
        Activity screen = open(TrialExpiredActivity.class, new Intent());
        assertEquals(DeviceInfo.buildDeviceInfo().optString("mac"), text(screen, R.id.textView_mac));
        Screens.settle(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Across 1.5 s of settling and five seconds of looper time the screen's checks start no
        // other screen.
        assertNull(Screens.waitForNext(screen, 1500));

        screen.findViewById(R.id.button_access).performClick();
        assertEquals(AccessActivity.class.getName(), nextScreen(screen));
        assertFalse(FileStore.fileExists("firstRun"));
    }

    @Test
    public void withoutGooglePlayBillingThePurchaseScreenLeadsToTheTrialScreen() {
        // With no billing service the screen still shows the MAC, then toasts, hands over to the
        // trial screen and finishes.
        Activity screen = open(InAppBillingActivity.class, new Intent());
        assertEquals(DeviceInfo.buildDeviceInfo().optString("mac"), text(screen, R.id.mac_address));
        assertEquals("In-app billing service is unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(TrialExpiredActivity.class.getName(), nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutGooglePlayBillingADeviceInTrialGoesBack() {
        FileStore.writeFile("deviceStatus", "trial");
        Activity screen = open(InAppBillingActivity.class, new Intent());
        assertEquals("In-app billing service is unavailable", ShadowToast.getTextOfLatestToast());
        // A device in trial is sent back instead: the screen finishes and no next screen appears
        // within 500 ms.
        assertNull(Screens.waitForNext(screen, 500));
        assertTrue(screen.isFinishing());
    }

    private static String loadedPage(Activity screen) {
        // The WebView is taken as the first child of the content root, so the cast fails if
        // anything else is placed there first.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void thePortalAndThePolicyOpenInAWebView() {
        assertEquals("https://portal.example", loadedPage(open(MyListActivity.class, new Intent())));
        assertEquals("https://site.example/about/policy.html", loadedPage(open(PrivacyPolicyActivity.class, new Intent())));
    }
}
