package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the TV player's channel data (get_data_local_fs.php) and for the streams of its
 * channels. The channel data is built from the playlists a user uploaded (AccountServer.playlists):
 * a JSON array whose element 0 is the group list ({name, pos}: pos is the position of the channel
 * before the group's first) and whose other elements are the channels, grouped by group-title in
 * the order the groups first appear, each with its position (pos) and the M3U attributes as the
 * player's keys. A user with no playlist gets 404. Streams named tv-*.m3u8 answer a one-segment
 * HLS playlist, its segment served as StreamServer serves its own; every stream request is kept
 * in streamRequests.
 */
public final class ChannelServer {

    public static final List<StubServer.Request> streamRequests = new CopyOnWriteArrayList<>();

    static final String STREAM = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXTINF:4.0,\ntv-segment0.ts\n";

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private ChannelServer() {
    }

    static void register() {
        StubServer.register("get_data_local_fs.php", ChannelServer::channelData);
        for (String stream : new String[]{"tv-news.m3u8", "tv-world.m3u8", "tv-sport.m3u8", "tv-racing.m3u8"}) {
            StubServer.register(stream, request -> {
                streamRequests.add(request);
                return StubServer.Reply.text(STREAM);
            });
        }
        StubServer.register("tv-segment0.ts", request -> StreamServer.segment());
    }

    private static StubServer.Reply channelData(StubServer.Request request) throws Exception {
        List<String> lists = AccountServer.playlists.get(new JSONObject(request.text()).optString("cid"));
        if (lists == null) return StubServer.Reply.notFound();
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (String list : lists) {
            JSONObject channel = null;
            for (String line : list.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    channel = extinf(line);
                } else if (channel != null && line.startsWith("#EXTVLCOPT:http-user-agent=")) {
                    channel.put("agent", line.substring(line.indexOf('=') + 1));
                } else if (channel != null && line.startsWith("#EXTVLCOPT:http-referrer=")) {
                    channel.put("referer", line.substring(line.indexOf('=') + 1));
                } else if (channel != null && line.startsWith("#KODIPROP:inputstream.adaptive.license_type=")) {
                    channel.put("drm", line.substring(line.indexOf('=') + 1));
                } else if (channel != null && line.startsWith("#KODIPROP:inputstream.adaptive.license_key=")) {
                    channel.put("drmKey", line.substring(line.indexOf('=') + 1));
                } else if (channel != null && !line.isEmpty() && !line.startsWith("#")) {
                    channel.put("chUrl", line);
                    groups.computeIfAbsent(channel.getString("gr"), g -> new ArrayList<>()).add(channel);
                    channel = null;
                }
            }
        }
        JSONArray groupList = new JSONArray();
        JSONArray data = new JSONArray().put(groupList);
        for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
            groupList.put(new JSONObject().put("name", group.getKey()).put("pos", String.valueOf(data.length() - 1)));
            for (JSONObject channel : group.getValue()) {
                data.put(channel.put("pos", String.valueOf(data.length())));
            }
        }
        return StubServer.Reply.text(data.toString());
    }

    /** #EXTINF:-1 tvg-id="..." tvg-logo="..." group-title="..." catchup-days="..." parent-code="...",Name */
    private static JSONObject extinf(String line) throws Exception {
        Map<String, String> attributes = new LinkedHashMap<>();
        int comma = line.lastIndexOf(',');
        Matcher matcher = ATTRIBUTE.matcher(comma < 0 ? line : line.substring(0, comma));
        while (matcher.find()) attributes.put(matcher.group(1), matcher.group(2));
        String group = attributes.getOrDefault("group-title", "");
        return new JSONObject()
                .put("chName", comma < 0 ? "" : line.substring(comma + 1).trim())
                .put("chNr", attributes.getOrDefault("tvg-id", ""))
                .put("logo", attributes.getOrDefault("tvg-logo", ""))
                .put("logoSmall", attributes.getOrDefault("tvg-logo", ""))
                .put("gr", group.isEmpty() ? "Channels" : group)
                .put("chArc", attributes.getOrDefault("catchup-days", ""))
                .put("par", attributes.getOrDefault("parent-code", ""))
                .put("agent", "")
                .put("referer", "")
                .put("drm", "")
                .put("drmKey", "");
    }
}
