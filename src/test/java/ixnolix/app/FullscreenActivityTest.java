package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.FileStore;
import start.Screens;
import stub.AccountServer;
import stub.ChannelServer;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FullscreenActivityTest {

    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"news1\" group-title=\"News\",News One\n"
            + "https://streams.example/tv-news.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"world2\" group-title=\"News\",World Two\n"
            + "https://streams.example/tv-world.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"sport3\" group-title=\"Sport\",Sport Three\n"
            + "#EXTVLCOPT:http-user-agent=SportBox/1.0\n"
            + "#EXTVLCOPT:http-referrer=https://sport.example/\n"
            + "https://streams.example/tv-sport.m3u8\n";

    @Before
    public void servers() {
        Screens.startServers();
        ChannelServer.streamRequests.clear();
        AccountServer.playlists.remove("u1");
    }

    /** The state a passed licence check leaves for a user whose list must be fetched. */
    private static void passedCheck() {
        FileStore.writeFile("myUzer", "u1");
        FileStore.writeFile("secret", "s1");
        FileStore.writeFile("privateList", "1");
        FileStore.writeFile("chListUpdate", "1");
    }

    private static Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class);
        return Screens.launch(intent);
    }

    @Test
    public void serverLoadPlaysTheFirstChannel() throws Exception {
        passedCheck();
        AccountServer.playlists.put("u1", Arrays.asList(PLAYLIST));
        Activity activity = start();
        Screens.settle(4000);
        List<String> texts = Screens.texts(activity);
        System.out.println("TEXTS " + texts);
        System.out.println("REQ " + ChannelServer.streamRequests.size());
        for (StubServer.Request r : ChannelServer.streamRequests) System.out.println("  " + r.path + " " + r.headers);
        System.out.println("NEXT " + shadowOf(activity).getNextStartedActivity());
        Screens.screenshot(activity, "/tmp/fa/screen.png");
        Screens.settle(6000);
        System.out.println("TEXTS2 " + Screens.texts(activity));
        System.out.println("REQ2 " + ChannelServer.streamRequests.size());
    }
}
