/*
 * Drives the fullscreen TV player through key events in Robolectric, against stub account and
 * stream servers, then checks the Media3 player, the views and the FileStore files. Each test gets
 * fresh servers from the @Before method and starts the activity through start, which waits until
 * the stream is ready. The helpers press, pass and ready move time forward by idling the main
 * looper and calling Screens.settle. Files written before the start (volume, frame rate, a film's
 * saved position) act as the player's stored state, and the assertions read them back afterwards.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.util.ChannelItem;
import app.util.FileStore;
import start.Screens;
import stub.AccountServer;
import stub.StreamServer;
import stub.StubServer;

/** The TV player's playback jobs, on streams with two audio tracks and one subtitle track. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class FullscreenActivityPlaybackTest {

    /**
     * Two live channels in one group; moving right and left switches between them in this order.
     */
    static final String LIVE = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"multi1\" group-title=\"Live\",Multi One\nhttps://streams.example/tv-multi.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"multi2\" group-title=\"Live\",Multi Two\nhttps://streams.example/tv-other.m3u8\n";
    /** Films are the entries whose id is "avi". */
    static final String FILMS = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"avi\" group-title=\"Films/Series\",Film One\nhttps://streams.example/vod-film.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"avi\" group-title=\"Films/Series\",Film Two\nhttps://streams.example/vod-film.m3u8?two\n";
    /**
     * The first film's address in URL-encoded form, which the player uses as the FileStore file
     * name for that film's position JSON with "saved" and "total".
     */
    static final String FILM_ONE = "https%3A%2F%2Fstreams.example%2Fvod-film.m3u8";

    @Before
    public void servers() throws Exception {
        // Reuses the server setup of FullscreenActivityTest, then empties the request log so that
        // loads counts only the requests made in this test.
        new FullscreenActivityTest().servers();
        StreamServer.requests.clear();
        FileStore.writeFile("chListUpdate", "1");
    }

    /** Starts the player on the playlist's first channel and lets it play. */
    private static Activity start(String playlist) {
        // The playlist becomes account "u1"'s only list before the activity starts, so the start
        // picks it up.
        AccountServer.playlists.put("u1", Arrays.asList(playlist));
        Activity activity = FullscreenActivityTest.start();
        ready(activity);
        return activity;
    }

    private static void ready(Activity activity) {
        // Waits at most 20 rounds of 500 ms of looper time (10 s of clock) and stops early at
        // STATE_READY; it never fails by itself, so a stream that never gets ready shows up in the
        // later assertions.
        for (int i = 0; i < 20 && player(activity).getPlaybackState() != Player.STATE_READY; i++) pass(500);
    }

    private static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private static void press(Activity activity, int keyCode) {
        // Down and then up, as a remote sends them; the settle lets the handlers that were posted
        // in reply run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Screens.settle(300);
    }

    /** Lets the player's clock and the screen's delayed tasks run. */
    private static void pass(long millis) {
        // Advances the main looper's clock so that tasks posted with delays up to millis actually
        // run, which is also how the player's clock moves here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Screens.settle(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String playing(Activity activity) {
        // The address of the item now loaded; this assumes a media item is set.
        return player(activity).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** The language of the stream's track the player is told to play for a type, or null. */
    private static String override(Activity activity, int type) {
        // Overrides are keyed by the stream's track group, so each current group is looked up in
        // turn. The language returned is that of the first track index in the first override whose
        // group has the requested type; with no such override it returns null.
        for (Tracks.Group group : player(activity).getCurrentTracks().getGroups()) {
            TrackSelectionOverride override = player(activity).getTrackSelectionParameters().overrides.get(group.getMediaTrackGroup());
            if (override != null && group.getType() == type) return group.getTrackFormat(override.trackIndices.get(0)).language;
        }
        return null;
    }

    private static int loads(String name) {
        int count = 0;
        // The match is on the end of the path, so every request for that playlist file counts,
        // whatever its host.
        for (StubServer.Request request : StreamServer.requests) if (request.path.endsWith(name)) count++;
        return count;
    }

    @Test
    public void trackMenuListsTheTracksAppliesTheChoiceAndRemembersItForTheChannel() {
        Activity activity = start(LIVE);
        // No decoders here: the audio tracks are unsupported, the WebVTT subtitles are not.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.audio_not_available)));
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.subtext_not_available)));
        press(activity, KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK);

        ListView list = activity.findViewById(R.id.categoryList3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerLayout).getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(((ChannelItem) list.getItemAtPosition(i)).getName());
        // "Audio" and "Text" are heading rows and "Disable" turns subtitles off, so the clicks on
        // positions 2 and 4 choose DE and "Subtitles fr".
        assertEquals(Arrays.asList("Audio", "EN", "DE", "Text", "Subtitles fr", "Disable"), rows);
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 4, 0);
        Screens.settle(500);
        assertEquals("de", override(activity, C.TRACK_TYPE_AUDIO));
        assertEquals("fr", override(activity, C.TRACK_TYPE_TEXT));
        // Reads the view of the DE row to check that the chosen row is drawn in white.
        TextView german = list.getChildAt(2).findViewById(R.id.settings_txt);
        assertEquals(activity.getColor(R.color.white_color), german.getCurrentTextColor());

        // The next channel has its own (none); the first one's choice comes back with it.
        press(activity, KeyEvent.KEYCODE_BACK);
        // Back closes the track menu first, so that Right moves to the next channel instead of
        // moving inside the menu.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        ready(activity);
        assertEquals("https://streams.example/tv-other.m3u8", playing(activity));
        assertEquals(null, override(activity, C.TRACK_TYPE_AUDIO));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        ready(activity);
        assertEquals("de", override(activity, C.TRACK_TYPE_AUDIO));
        assertEquals("fr", override(activity, C.TRACK_TYPE_TEXT));
    }

    @Test
    public void playPauseKeyPausesAndResumesTheChannel() {
        Activity activity = start(LIVE);

        // The first press pauses and the second resumes, and each one shows its word in the status
        // line.
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player(activity).getPlayWhenReady());
        assertEquals("Paused", text(activity, R.id.statusText));
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player(activity).getPlayWhenReady());
        assertEquals("Resumed", text(activity, R.id.statusText));
    }

    @Test
    public void heldUpAndDownSetTheVolumeOnAPanelThatHidesByItself() {
        // A stored volume of "10" starts the player at 0.10; the two Up events below raise it by
        // one step of 5 to 15, which gives 0.15 and a bar at 15.
        FileStore.writeFile("currentVolume", "10");
        // Leaves touch mode so that focus and D-pad handling work as they do on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Activity activity = start(LIVE);
        View panel = activity.findViewById(R.id.controlsLayout3);

        // Held Up: its first event is a press, the repeats raise the volume and show the panel.
        for (int repeat = 0; repeat < 2; repeat++) {
            // Repeat 0 is the initial press and repeat 1 is the first auto-repeat, both at event
            // time 0.
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, repeat));
        }
        Screens.settle(300);
        assertEquals(0.15f, player(activity).getVolume(), 0.001f);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(15, ((ProgressBar) activity.findViewById(R.id.hintText2)).getProgress());

        // Down on the panel lowers it; at 0 the mute row replaces the bar.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0f, player(activity).getVolume(), 0.001f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.epgTopBar2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controlsLayout4).getVisibility());
        // The new volume is stored as well, so the next start uses it.
        assertEquals("0", FileStore.readFile("currentVolume"));
        // After 1.6 s with no key pressed, the panel must have hidden by itself.
        pass(1600);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void filmStartsAtItsSavedPositionSeeksWithTheArrowsAndKeepsThePosition() throws Exception {
        // A saved position of 20 s in a 60 s film; the player has to resume there, within a
        // second.
        FileStore.writeFile(FILM_ONE, "{\"title\":\"Film One\",\"saved\":20000,\"total\":60000}");
        Activity activity = start(FILMS);
        long position = player(activity).getCurrentPosition();
        assertTrue(position + "", position >= 20000 && position < 21000);

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right seeks 10 s ahead and Left seeks 10 s back, each checked to within 100 ms.
        assertEquals(position + 10000, player(activity).getCurrentPosition(), 100);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(position, player(activity).getCurrentPosition(), 100);
        ready(activity);
        pass(2000);
        position = player(activity).getCurrentPosition();
        // saved once a second: at most a second and a tick behind
        assertEquals(position, new JSONObject(FileStore.readFile(FILM_ONE)).getLong("saved"), 1500);
        assertEquals(60000, new JSONObject(FileStore.readFile(FILM_ONE)).getLong("total"));

        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player(activity).isPlaying());
        ImageView button = activity.findViewById(R.id.playButton);
        // While the film is paused the button shows btn_pause, and after resuming it shows
        // btn_play.
        assertEquals(R.drawable.btn_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player(activity).getPlayWhenReady());
        assertEquals(R.drawable.btn_play, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextAndPreviousStepThroughTheFilmsAndContinuousPlayGoesOnToTheNext() {
        // One playlist with the two films first and then the live channels, made by dropping
        // LIVE's header line.
        Activity activity = start(FILMS + LIVE.substring("#EXTM3U\n".length()));
        press(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("https://streams.example/vod-film.m3u8?two", playing(activity));
        press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("https://streams.example/vod-film.m3u8", playing(activity));

        // Mode 1 (all) and then 2 (series): at the end of a film the next of its group plays.
        press(activity, KeyEvent.KEYCODE_G);
        press(activity, KeyEvent.KEYCODE_G);
        assertEquals("2", FileStore.readFile("continuousPlay"));
        ImageView mode = activity.findViewById(R.id.modeButton);
        assertEquals(R.drawable.ic_icons_vod_series, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // 70 s of player clock, which is enough for the stub film to reach its end and for the
        // mode to move on.
        for (int i = 0; i < 7; i++) pass(10000);
        assertEquals("https://streams.example/vod-film.m3u8?two", playing(activity));

        // The group's last film ends: play stops there, not on the next group's channel, and
        // still goes on from the group's first film afterwards.
        for (int i = 0; i < 7; i++) pass(10000);
        assertEquals("https://streams.example/vod-film.m3u8?two", playing(activity));
        press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("https://streams.example/vod-film.m3u8", playing(activity));
        ready(activity);
        for (int i = 0; i < 7; i++) pass(10000);
        assertEquals("https://streams.example/vod-film.m3u8?two", playing(activity));

        // Mode 3 (repeat): the group's last film goes round to its first, and back again.
        press(activity, KeyEvent.KEYCODE_G);
        assertEquals("3", FileStore.readFile("continuousPlay"));
        ready(activity);
        for (int i = 0; i < 7; i++) pass(10000);
        assertEquals("https://streams.example/vod-film.m3u8", playing(activity));
        press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("https://streams.example/vod-film.m3u8?two", playing(activity));
    }

    @Test
    public void pictureModeIsKeptPerChannel() {
        Activity activity = start(LIVE);
        PlayerView view = activity.findViewById(R.id.playerView);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());

        press(activity, KeyEvent.KEYCODE_Z);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.getResizeMode());
        assertEquals("Fullscreen", text(activity, R.id.timeText));
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.getResizeMode());
    }

    @Test
    public void chosenFrameRateSwitchesTheDisplayModeWhenTheStreamIsReady() {
        // The display's 960x540 modes; setting 4 is the third of them (0 off, 1 auto).
        ShadowDisplayManager.setSupportedModes(0, mode(1, 60f), mode(2, 50f), mode(3, 25f));
        // Frame-rate setting 4 picks the third listed mode, id 3, once the stream is ready.
        FileStore.writeFile("frameRate", "4");
        Activity activity = start(LIVE);
        assertEquals(3, activity.getWindow().getAttributes().preferredDisplayModeId);

        // A mode chosen in the settings is switched to at once.
        press(activity, KeyEvent.KEYCODE_L);
        // Four Downs reach the frame-rate row; one Left lowers the setting from 4 to 3, which is
        // the second mode, id 2.
        for (int i = 0; i < 4; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Gives the switch time to happen while the panel is still open.
        pass(1300);
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
        // "Off" is kept as no file and switches nothing.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        pass(1300);
        assertFalse(FileStore.fileExists("frameRate"));
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    /**
     * Display.Mode has no public constructor taking an id, size and rate, so this calls the (id,
     * width, height, rate) one by reflection, always for a 960x540 mode.
     */
    private static Display.Mode mode(int id, float rate) {
        return ReflectionHelpers.callConstructor(Display.Mode.class, ClassParameter.from(int.class, id),
                ClassParameter.from(int.class, 960), ClassParameter.from(int.class, 540), ClassParameter.from(float.class, rate));
    }

    @Test
    public void streamThatFailsIsRetriedThreeTimesAndThenReportedFailed() {
        // A single channel whose stream the stub server serves as failing.
        AccountServer.playlists.put("u1", Arrays.asList("#EXTM3U\n#EXTINF:-1 tvg-id=\"down1\" group-title=\"Live\",Down One\n"
                + "https://streams.example/tv-broken.m3u8\n"));
        Activity activity = FullscreenActivityTest.start();
        // Waits up to 40 s of clock for the final failure text, because every one of the four
        // attempts runs its own loads first.
        for (int i = 0; i < 40 && !text(activity, R.id.statusText).equals("Connect failed!"); i++) pass(1000);

        assertTrue(Screens.texts(activity).contains("Connect failed!"));
        // The player starts the stream 4 times (the first and 3 retries); ExoPlayer loads the
        // failing playlist 4 times each before it reports the error.
        assertEquals(16, loads("/tv-broken.m3u8"));
    }

    @Test
    public void streamIsReloadedWhenTheNetworkComesBack() {
        Activity activity = start(LIVE);
        // Clears the request log after the first start, so only the reload after the outage is
        // counted.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        StreamServer.requests.clear();

        // Calls loss and then return on every callback the app registered, as the system would
        // when the network drops and comes back.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        ready(activity);
        assertTrue(loads("/tv-multi.m3u8") > 0);
        assertEquals(Player.STATE_READY, player(activity).getPlaybackState());
    }
}
