package stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for VK's video page call (vk.com/al_video.php?act=show) as app.util.VkVideoHelper reads
 * it. The form field "video" names the video; a video in videos (id to title) is answered with the
 * payload VK sends, whose player parameters hold its HLS addresses made from the id (hls for the
 * recording, hls_live for the live stream) and its title (md_title); any other id gets the payload
 * without a player that VK sends for a video that is gone or private. Those
 * addresses answer a one-segment HLS playlist and are kept in ChannelServer.streamRequests.
 */
public final class VkServer {

    /** The videos VK has: id (as in vk.com/video-1_2, "-1_2") to title. */
    public static final Map<String, String> videos = new ConcurrentHashMap<>();

    private VkServer() {
    }

    static void register() {
        StubServer.register("al_video.php", VkServer::show);
        for (String stream : new String[]{"vk-hls.m3u8", "vk-live.m3u8"}) {
            StubServer.register(stream, request -> {
                ChannelServer.streamRequests.add(request);
                return StubServer.Reply.text(ChannelServer.STREAM);
            });
        }
    }

    private static StubServer.Reply show(StubServer.Request request) throws Exception {
        String id = request.form().getOrDefault("video", "");
        String title = videos.get(id);
        if (title == null) {
            return StubServer.Reply.text(new JSONObject().put("payload", new JSONArray().put(3).put(new JSONArray().put("Video not found"))).toString());
        }
        JSONObject params = new JSONObject()
                .put("md_title", title)
                .put("hls", "https://vk.com/vk-hls.m3u8?video=" + id)
                .put("hls_live", "https://vk.com/vk-live.m3u8?video=" + id);
        JSONArray page = new JSONArray().put("").put("").put("").put("")
                .put(new JSONObject().put("player", new JSONObject().put("params", new JSONArray().put(params))));
        return StubServer.Reply.text(new JSONObject().put("payload", new JSONArray().put(0).put(page)).toString());
    }
}
