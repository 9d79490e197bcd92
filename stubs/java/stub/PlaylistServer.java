package stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an IPTV provider of the phone player: an M3U playlist (mobile.m3u) of four
 * channels, one with its own request headers and one locked with the parental PIN 1234, and an
 * HLS playlist for each channel's stream. Every request is kept, headers and all, in requests.
 */
public final class PlaylistServer {

    public static final List<StubServer.Request> requests = new CopyOnWriteArrayList<>();

    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-name=\"News One\" tvg-chno=\"1\" group-title=\"News\",News One\n"
            + "https://streams.example/mobile-news.m3u8\n"
            + "#EXTINF:-1 tvg-chno=\"2\" group-title=\"Sports\",Sports Two\n"
            + "#EXTVLCOPT:http-user-agent=SportsPlayer/2.0\n"
            + "#EXTVLCOPT:http-referrer=https://sports.example/\n"
            + "#EXTVLCOPT:http-origin=https://sports.example\n"
            + "https://streams.example/mobile-sports.m3u8\n"
            + "#EXTINF:-1 tvg-chno=\"3\" group-title=\"Movies\" parent-code=\"1234\",Movies Three\n"
            + "https://streams.example/mobile-movies.m3u8\n"
            + "#EXTINF:-1 tvg-name=\"Music Four\" parent-code=\"5678\",\n"
            + "https://streams.example/mobile-music.m3u8\n";

    static final String STREAM = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXTINF:4.0,\nmobile-segment0.ts\n";

    private PlaylistServer() {
    }

    static void register() {
        StubServer.register("mobile.m3u", request -> keep(request, PLAYLIST));
        for (String stream : new String[]{"mobile-news.m3u8", "mobile-sports.m3u8", "mobile-movies.m3u8", "mobile-music.m3u8"}) {
            StubServer.register(stream, request -> keep(request, STREAM));
        }
        StubServer.register("mobile-segment0.ts", request -> StreamServer.segment());
    }

    private static StubServer.Reply keep(StubServer.Request request, String text) {
        requests.add(request);
        return StubServer.Reply.text(text);
    }
}
