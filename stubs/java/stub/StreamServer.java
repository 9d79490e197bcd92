package stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a stream provider of the TV player: HLS streams with two audio renditions (English,
 * German) and one WebVTT subtitle rendition (French). tv-multi.m3u8 is live (its media playlists
 * have no end), vod-film.m3u8 is a 60 s film (ENDLIST). tv-broken.m3u8 always fails with 500.
 * Every request is kept in requests.
 */
public final class StreamServer {

    public static final List<StubServer.Request> requests = new CopyOnWriteArrayList<>();

    private StreamServer() {
    }

    static void register() {
        for (String name : new String[]{"tv-multi", "vod-film"}) {
            String media = name.startsWith("vod") ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "";
            String end = name.startsWith("vod") ? "#EXT-X-ENDLIST\n" : "";
            serve(name + ".m3u8", "#EXTM3U\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES,AUTOSELECT=YES,URI=\"" + name + "-en.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"de\",NAME=\"Deutsch\",AUTOSELECT=YES,URI=\"" + name + "-de.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",LANGUAGE=\"fr\",NAME=\"Francais\",AUTOSELECT=YES,URI=\"" + name + "-fr.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS=\"avc1.42c01e,mp4a.40.2\",RESOLUTION=640x360,AUDIO=\"aud\",SUBTITLES=\"sub\"\n"
                    + name + "-video.m3u8\n");
            for (String part : new String[]{"video", "en", "de", "fr"}) {
                String segment = part.equals("fr") ? ".vtt" : ".ts";
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n").append(media);
                for (int i = 0; i < 6; i++) playlist.append("#EXTINF:10.0,\n").append(name).append('-').append(part).append(i).append(segment).append('\n');
                serve(name + "-" + part + ".m3u8", playlist.append(end).toString());
                for (int i = 0; i < 6; i++) {
                    serve(name + "-" + part + i + segment, segment.equals(".vtt")
                            ? "WEBVTT\n\n00:00:0" + i + ".000 --> 00:00:0" + (i + 1) + ".000\nSous-titre " + i + "\n" : "");
                }
            }
        }
        StubServer.register("tv-broken.m3u8", request -> {
            requests.add(request);
            return new StubServer.Reply(500, "text/plain", "down".getBytes());
        });
    }

    private static void serve(String name, String text) {
        StubServer.register(name, request -> {
            requests.add(request);
            return StubServer.Reply.text(text);
        });
    }
}
