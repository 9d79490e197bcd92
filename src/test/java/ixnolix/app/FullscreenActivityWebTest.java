/*
 * Robolectric tests of channels whose links point at web video pages rather than streams. Setup
 * reuses FullscreenActivityTest's preparation, uploads its three-channel list with two web
 * channels appended, and registers one VK video with the stub VkServer. The VK tests pick channel
 * 5 and check that the link resolves to a stub HLS request, stays on screen when the video is
 * gone, or goes to an external player on a long press of P. The YouTube test picks channel 4, then
 * drives the page's JavaScript bridge by reflection and checks how each message changes the
 * player's views.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import app.util.FileStore;
import start.Screens;
import stub.AccountServer;
import stub.ChannelServer;
import stub.VkServer;

/** Channels whose links are a YouTube video and a VK video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class FullscreenActivityWebTest {

    /**
     * Added after PLAYLIST's three channels, these become channel 4 (YouTube) and channel 5 (VK).
     */
    static final String WEB = "#EXTINF:-1 tvg-id=\"yt4\" group-title=\"Web\",Tube Four\n"
            + "https://www.youtube.com/watch?v=abcdefghijk\n"
            + "#EXTINF:-1 tvg-id=\"vk5\" group-title=\"Web\",Vk Five\n"
            + "https://vk.com/video-5_77\n";

    @Before
    public void player() throws Exception {
        // Running the other test's setup on a new instance restores statics, starts the servers
        // and writes the licence files.
        new FullscreenActivityTest().servers();
        AccountServer.playlists.put("u1", Arrays.asList(FullscreenActivityTest.PLAYLIST + WEB));
        FileStore.writeFile("chListUpdate", "1");
        // The title keeps its HTML entity; the long-press test expects it passed on unchanged.
        VkServer.videos.put("-5_77", "Concert &amp; Talk");
    }

    @Test
    public void vkLinkPlaysTheStreamVkNames() {
        FileStore.writeFile("currentChannel", "5");

        Activity activity = FullscreenActivityTest.start();

        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("5", "Vk Five")));
        // Polls until the first stream request arrives, because the VK lookup runs in the
        // background.
        assertTrue(FullscreenActivitySettingsTest.waitFor(() -> ChannelServer.streamRequests.size() > 0));
        // The video id from the link (-5_77) is sent as the video query parameter of the resolved
        // stream request.
        assertEquals("-5_77", FullscreenActivityTest.streamRequest("/vk-live.m3u8").query.get("video"));
    }

    @Test
    public void aVkVideoThatIsGoneLeavesTheChannelOnScreen() {
        // With no registered video, the VK lookup finds nothing, so no stream request follows.
        VkServer.videos.clear();
        FileStore.writeFile("currentChannel", "5");

        Activity activity = FullscreenActivityTest.start();

        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("5", "Vk Five")));
        assertTrue(ChannelServer.streamRequests.isEmpty());
    }

    @Test
    public void longPressOnPlayHandsTheVkVideoToAnExternalPlayer() {
        FileStore.writeFile("currentChannel", "5");
        Activity activity = FullscreenActivityTest.start();

        // A long press of the P key hands the current video to another app instead of playing it
        // in place.
        activity.onKeyLongPress(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("https://vk.com/vk-hls.m3u8?video=-5_77", player.getDataString());
        assertEquals("video/*", player.getType());
        assertEquals("Concert &amp; Talk", player.getStringExtra("title"));
    }

    @Test
    public void youtubeLinkPlaysInTheWebPlayerWhichFollowsThePageEvents() throws Exception {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        // Sets the package that Robolectric reports as the current WebView provider before the
        // player builds its page.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        FileStore.writeFile("currentChannel", "4");

        Activity activity = FullscreenActivityTest.start();

        FrameLayout container = activity.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The web player is the first child of the webView container.
        WebView page = (WebView) container.getChildAt(0);
        // The page is loaded as data, with the v parameter of the link written into it as videoId.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("videoId: \"abcdefghijk\""));
        assertTrue(ChannelServer.streamRequests.isEmpty());

        // What yt_player.html posts to the bridge named "Android".
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        // The bridge is reached by reflection, and setAccessible allows the call even if the
        // bridge's class is not public.
        Method receive = bridge.getClass().getMethod("receiveMessage", String.class);
        receive.setAccessible(true);
        // A ready event makes the player show "Live" and send a getInfo action back to the page
        // through evaluated JavaScript.
        receive.invoke(bridge, "{\"type\":\"youtube\",\"event\":\"ready\"}");
        assertEquals("Live", ((TextView) activity.findViewById(2131361907)).getText().toString());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("{\"action\":\"getInfo\"}"));

        // An info event shows the quality upper-cased (hd720 becomes HD720) and the title and
        // author joined by " / ".
        receive.invoke(bridge, "{\"type\":\"youtube\",\"event\":\"info\",\"isLive\":true,\"quality\":\"hd720\",\"state\":1,"
                + "\"title\":\"Morning Show\",\"author\":\"Tube Four\"}");
        assertTrue(Screens.texts(activity).contains("HD720"));
        assertEquals("Morning Show / Tube Four", ((TextView) activity.findViewById(2131362540)).getText().toString());

        // A stateChange to state 2 ("paused") switches the button image to the btn_pause drawable.
        receive.invoke(bridge, "{\"type\":\"youtube\",\"event\":\"stateChange\",\"state\":2,\"stateName\":\"paused\"}");
        assertEquals(R.drawable.btn_pause, shadowOf(((android.widget.ImageView) activity.findViewById(2131362345)).getDrawable()).getCreatedFromResId());
    }
}
