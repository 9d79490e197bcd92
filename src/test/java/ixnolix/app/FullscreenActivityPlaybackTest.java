package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.ui.PlayerView;
import app.util.ChannelItem;
import app.util.FileStore;
import start.Screens;
import stub.AccountServer;
import stub.StreamServer;

/** The TV player's playback jobs, on streams with two audio tracks and one subtitle track. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class FullscreenActivityPlaybackTest {

    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"multi1\" group-title=\"Live\",Multi One\n"
            + "https://streams.example/tv-multi.m3u8\n";

    @Before
    public void servers() {
        new FullscreenActivityTest().servers();
        StreamServer.requests.clear();
        FileStore.writeFile("chListUpdate", "1");
        AccountServer.playlists.put("u1", Arrays.asList(PLAYLIST));
    }

    private static Activity start() {
        Activity activity = FullscreenActivityTest.start();
        Screens.settle(1500);
        return activity;
    }

    private static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Screens.settle(300);
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((ChannelItem) list.getItemAtPosition(i)).getName());
        return names;
    }

    /** The language of the track the player is told to play for a type, or null. */
    private static String override(Activity activity, int type) {
        for (TrackSelectionOverride override : player(activity).getTrackSelectionParameters().overrides.values()) {
            if (override.getType() == type) return override.mediaTrackGroup.getFormat(override.trackIndices.get(0)).language;
        }
        return null;
    }

    @Test
    public void trackMenuListsTheTracksAppliesTheChoiceAndRemembersItForTheChannel() {
        Activity activity = start();
        press(activity, KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK);

        ListView list = activity.findViewById(R.id.categoryList3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerLayout).getVisibility());
        assertEquals(Arrays.asList("Audio", "EN", "DE", "Text", "Francais", "Disable"), rows(list));
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 4, 0);
        Screens.settle(500);
        assertEquals("de", override(activity, C.TRACK_TYPE_AUDIO));
        assertEquals("fr", override(activity, C.TRACK_TYPE_TEXT));
        Screens.settle(500);
        TextView german = list.getChildAt(2).findViewById(R.id.settings_txt);
        assertEquals(activity.getColor(R.color.white_color), german.getCurrentTextColor());

        // The next start of the channel plays the chosen tracks again.
        Activity again = start();
        assertEquals("de", override(again, C.TRACK_TYPE_AUDIO));
        assertEquals("fr", override(again, C.TRACK_TYPE_TEXT));
    }
}
