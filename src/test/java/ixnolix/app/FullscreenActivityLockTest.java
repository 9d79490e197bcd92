/*
 * Checks a channel locked with a parental code. The setup adds a fourth channel with parent-code
 * 1234 to FullscreenActivityTest's playlist and stores 4 as the current channel, so the player
 * starts on it and asks for the code. type sends digit keys, and played looks for any request of
 * that channel's stream on ChannelServer, which together show whether a code opened the channel.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.FileStore;
import start.Screens;
import stub.AccountServer;
import stub.ChannelServer;
import stub.StubServer;

/** A channel locked with a parental code, saved as the channel to play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class FullscreenActivityLockTest {

    /**
     * The fourth playlist row: its parent-code attribute holds the code the prompt expects, and
     * its stream is the one played looks for.
     */
    static final String LOCKED = "#EXTINF:-1 tvg-id=\"night4\" group-title=\"Movies\" parent-code=\"1234\",Night Four\n"
            + "https://streams.example/tv-racing.m3u8\n";

    @Before
    public void player() throws Exception {
        new FullscreenActivityTest().servers();
        AccountServer.playlists.put("u1", Arrays.asList(FullscreenActivityTest.PLAYLIST + LOCKED));
        FileStore.writeFile("chListUpdate", "1");
        FileStore.writeFile("currentChannel", "4");
    }

    /** Types the digits on the remote. */
    static void type(Activity activity, String digits) {
        // All digits are sent before one settle of 300 ms, as fast typing on a remote would be.
        for (char digit : digits.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so the digit '7' maps to KEYCODE_0 + 7; any
            // other character gives a code outside that range.
            int keyCode = KeyEvent.KEYCODE_0 + (digit - '0');
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        Screens.settle(300);
    }

    private static boolean played() {
        for (StubServer.Request request : ChannelServer.streamRequests) {
            if (request.path.endsWith("/tv-racing.m3u8")) return true;
        }
        return false;
    }

    @Test
    public void lockedChannelPlaysOnlyWithItsCode() {
        Activity activity = FullscreenActivityTest.start();
        View prompt = activity.findViewById(R.id.codeInputBar);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        type(activity, "1235");
        // One wrong digit in four keeps the prompt open and plays nothing.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertFalse(played());

        type(activity, "1234");
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("4", "Night Four")));
        // Playback starts after the prompt closes, so the stream request is waited for instead of
        // checked at once.
        assertTrue(FullscreenActivitySettingsTest.waitFor(FullscreenActivityLockTest::played));
    }

    @Test
    public void threeWrongCodesLockTheChannelOut() {
        Activity activity = FullscreenActivityTest.start();
        type(activity, "1111");
        type(activity, "2222");
        type(activity, "3333");
        // After three wrong codes the prompt closes without playing the channel.
        assertEquals(View.GONE, activity.findViewById(R.id.codeInputBar).getVisibility());

        // Channel number 4 typed on the remote does not ask again.
        type(activity, "4");
        // Looper time and a settle give the typed number time to be taken before the prompt is
        // checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Screens.settle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.codeInputBar).getVisibility());
        assertFalse(played());
    }
}
