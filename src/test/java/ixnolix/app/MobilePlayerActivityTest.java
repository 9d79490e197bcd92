/*
 * Robolectric tests of MobilePlayerActivity on a portrait touch phone, with one tablet case,
 * backed by the stub PlaylistServer. A test starts the activity through an ActivityController with
 * an intent that names a playlist URL, a link, or nothing, waits until the adapter holds the
 * playlist's four channels, and then clicks rows, types PINs into the latest dialog, or presses
 * back. The recorded PlaylistServer requests show which streams were asked for and with which
 * headers. Tests that tear the controller down and start again check what the activity kept from
 * the first run.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Screens;
import stub.PlaylistServer;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-finger-nonav")
public class MobilePlayerActivityTest {

    /**
     * The stub serves this list as four channels, each with its own /mobile-*.m3u8 stream path.
     */
    private static final String PLAYLIST = "https://streams.example/mobile.m3u";

    /**
     * Kept so tests can run pause, stop, destroy and configuration changes on the same activity.
     */
    private ActivityController<MobilePlayerActivity> controller;
    private MobilePlayerActivity activity;

    @Before
    public void servers() {
        Screens.startServers();
        // Only requests are cleared here, so request() and awaitRequest see this test's traffic
        // alone.
        PlaylistServer.requests.clear();
    }

    private void start(Intent intent) {
        // setClass points any intent at MobilePlayerActivity, whether it is empty, has extras, or
        // is a VIEW link; setup runs create, start and resume.
        controller = Robolectric.buildActivity(MobilePlayerActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MobilePlayerActivity.class)).setup();
        activity = controller.get();
    }

    private void startWithPlaylist() {
        start(new Intent().putExtra("playlist_url", PLAYLIST));
        // The playlist loads in the background, so the channels count only once the adapter
        // reaches 4.
        waitFor(() -> channels().getAdapter().getItemCount() == 4);
    }

    /**
     * Settles in rounds of about 50 ms for up to 10 s, then checks once more, so a condition that
     * never holds fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Screens.settle(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private RecyclerView channels() {
        return activity.findViewById(R.id.recycler_channels);
    }

    private void clickChannel(String name) {
        RecyclerView list = channels();
        // Only rows that are laid out are searched, so the channel must be on screen; the short
        // settle lets the click's work run.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.mobile_channel_name)).getText().toString().equals(name)) {
                row.performClick();
                Screens.settle(50);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private StubServer.Request request(String path) {
        // Matches the exact path and returns null when nothing matched, so tests can assert that a
        // stream was not requested.
        for (StubServer.Request request : PlaylistServer.requests) if (request.path.equals(path)) return request;
        return null;
    }

    private StubServer.Request awaitRequest(String path) {
        waitFor(() -> request(path) != null);
        return request(path);
    }

    private void typePin(String pin) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_input)).setText(pin);
        Screens.settle(50);
    }

    @Test
    public void aNewUserAddsAPlaylistAndSeesItsChannels() {
        start(new Intent());
        // With no playlist, the empty-channel text is shown and the playlist manager dialog is
        // open.
        assertTrue(Screens.texts(activity).contains(activity.getString(R.string.mobile_no_channels)));
        Dialog manager = ShadowDialog.getLatestDialog();
        ((EditText) manager.findViewById(R.id.playlist_url_input)).setText(PLAYLIST);
        manager.findViewById(R.id.btn_save).performClick();

        waitFor(() -> channels().getAdapter().getItemCount() == 4);
        Screens.settle(100);
        // Each row shows its number and name, and some also show their group.
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList(
                "1", "News One", "News", "2", "Sports Two", "3", "Movies Three", "4", "Music Four")));
    }

    @Test
    public void searchKeepsTheMatchingChannels() {
        startWithPlaylist();
        ((EditText) activity.findViewById(R.id.search_input)).setText("SPORT");
        Screens.settle(100);

        assertEquals(1, channels().getAdapter().getItemCount());
        assertTrue(Screens.texts(activity).contains("Sports Two"));
        assertFalse(Screens.texts(activity).contains("News One"));
    }

    @Test
    public void backClearsTheSearchBeforeLeaving() {
        startWithPlaylist();
        ((EditText) activity.findViewById(R.id.search_input)).setText("news");

        // The first back clears the filter and brings back all 4 channels; only the second back
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(4, channels().getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChannelPlaysWithItsHeaders() {
        startWithPlaylist();
        // The first channel starts by itself, with the player's own User-Agent.
        StubServer.Request news = awaitRequest("/mobile-news.m3u8");
        // A channel without its own agent gets the player's default User-Agent and no referer.
        assertEquals("SmartIPTV/1.0 (Android Mobile)", news.headers.get("user-agent"));
        assertNull(news.headers.get("referer"));

        clickChannel("Sports Two");
        StubServer.Request sports = awaitRequest("/mobile-sports.m3u8");
        assertEquals("SportsPlayer/2.0", sports.headers.get("user-agent"));
        assertEquals("https://sports.example/", sports.headers.get("referer"));
        assertEquals("https://sports.example", sports.headers.get("origin"));
    }

    @Test
    public void aLockedChannelAsksForItsPin() {
        startWithPlaylist();
        clickChannel("Movies Three");
        Dialog pin = ShadowDialog.getLatestDialog();
        assertEquals("Enter 4-digit PIN for Movies Three", ((TextView) pin.findViewById(R.id.pin_title)).getText().toString());

        // A wrong PIN leaves 2 of 3 attempts, keeps the dialog open and requests no stream.
        typePin("0000");
        assertEquals("Incorrect PIN.\nAttempts remaining: 2", ((TextView) pin.findViewById(R.id.pin_error)).getText().toString());
        assertTrue(pin.isShowing());
        assertNull(request("/mobile-movies.m3u8"));

        // The right PIN closes the dialog and only then is the locked stream requested.
        typePin("1234");
        assertFalse(pin.isShowing());
        awaitRequest("/mobile-movies.m3u8");

        // One channel's PIN opens no other protected channel.
        clickChannel("Music Four");
        assertEquals("Enter 4-digit PIN for Music Four", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pin_title)).getText().toString());
        assertNull(request("/mobile-music.m3u8"));
    }

    @Test
    public void threeWrongPinsBlockTheLockedChannels() {
        startWithPlaylist();
        clickChannel("Movies Three");
        Dialog pin = ShadowDialog.getLatestDialog();
        typePin("1111");
        typePin("2222");
        typePin("3333");
        // The third wrong PIN closes the dialog.
        assertFalse(pin.isShowing());

        clickChannel("Movies Three");
        // No new dialog opens for the locked channel, so the latest dialog is still the closed
        // one, and a toast explains the block.
        assertEquals(pin, ShadowDialog.getLatestDialog());
        assertEquals("Parental PIN attempts exceeded.\nRestart app to retry.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFavouriteComesFirstAndStaysOne() {
        startWithPlaylist();
        // Music Four is the fourth row before it is marked.
        View row = channels().getChildAt(3);
        assertEquals("Music Four", ((TextView) row.findViewById(R.id.mobile_channel_name)).getText().toString());
        row.findViewById(R.id.mobile_channel_favorite).performClick();
        // A full teardown followed by a start with an empty intent shows what the activity saved.
        controller.pause().stop().destroy();

        start(new Intent());
        Screens.settle(100);
        // After the restart the favourite is the first row.
        assertEquals("Music Four", ((TextView) channels().getChildAt(0).findViewById(R.id.mobile_channel_name)).getText().toString());
    }

    @Test
    public void theSavedPlaylistAndChannelReturnOnTheNextStart() {
        startWithPlaylist();
        clickChannel("Sports Two");
        awaitRequest("/mobile-sports.m3u8");
        controller.pause().stop().destroy();
        // Clearing the requests after the teardown separates the second start's traffic from the
        // first.
        PlaylistServer.requests.clear();

        start(new Intent());
        // The count is read straight after setup without waiting, and the list URL is never
        // requested again, so the list and the last channel come from storage.
        assertEquals(4, channels().getAdapter().getItemCount());
        assertEquals("SportsPlayer/2.0", awaitRequest("/mobile-sports.m3u8").headers.get("user-agent"));
        assertNull(request("/mobile.m3u"));
    }

    @Test
    public void aLinkOpensItsPlaylist() {
        // A VIEW intent whose data is the list URL loads that list.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAYLIST)));
        waitFor(() -> channels().getAdapter().getItemCount() == 4);
    }

    @Test
    public void aPlaylistThatFailsLeavesTheEmptyState() {
        start(new Intent().putExtra("playlist_url", "https://streams.example/missing.m3u"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // A list that cannot be loaded gives this toast and leaves the empty state visible.
        assertEquals("Could not load any playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state_view).getVisibility());
    }

    @Test
    public void thePlaylistManagerHoldsTenUrls() {
        startWithPlaylist();
        activity.findViewById(R.id.btn_manage_playlists).performClick();
        Dialog manager = ShadowDialog.getLatestDialog();
        LinearLayout rows = manager.findViewById(R.id.playlist_inputs_container);
        // The manager opens with the current URL in its first row.
        assertEquals(PLAYLIST, ((EditText) rows.getChildAt(0).findViewById(R.id.playlist_url_input)).getText().toString());

        View add = manager.findViewById(R.id.btn_add_input);
        while (add.isEnabled()) add.performClick();
        assertEquals(10, rows.getChildCount());
    }

    @Test
    public void fullscreenTurnsThePhoneAndBackTurnsItBack() {
        startWithPlaylist();
        ImageButton toggle = activity.findViewById(R.id.btn_fullscreen_toggle);
        toggle.performClick();
        // The toggle only asks for landscape; Robolectric does not rotate by itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // The rotation is simulated by switching qualifiers and delivering the configuration
        // change, after which the list is hidden and the exit icon is shown.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(View.GONE, channels().getVisibility());
        assertEquals(R.drawable.ic_fullscreen_exit, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        activity.onBackPressed();
        // Back while in fullscreen returns to portrait instead of finishing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void fullscreenOnATabletHidesTheChannelPanel() {
        startWithPlaylist();
        activity.findViewById(R.id.btn_fullscreen_toggle).performClick();
        // On a wide landscape screen the toggle hides and shows the channel panel.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_channel_panel).getVisibility());
        activity.findViewById(R.id.btn_fullscreen_toggle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_channel_panel).getVisibility());
    }
}
