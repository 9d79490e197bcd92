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
        for (String name : new String[]{"tv-multi", "tv-other", "vod-film"}) {
            String[] languages = name.equals("tv-other") ? new String[]{"es", "it", "pt"} : new String[]{"en", "de", "fr"};
            String media = name.startsWith("vod") ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "";
            String end = name.startsWith("vod") ? "#EXT-X-ENDLIST\n" : "";
            serve(name + ".m3u8", "#EXTM3U\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"" + languages[0] + "\",NAME=\"" + languages[0] + "\",DEFAULT=YES,AUTOSELECT=YES,URI=\"" + name + "-a0.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"" + languages[1] + "\",NAME=\"" + languages[1] + "\",AUTOSELECT=YES,URI=\"" + name + "-a1.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",LANGUAGE=\"" + languages[2] + "\",NAME=\"Subtitles " + languages[2] + "\",AUTOSELECT=YES,URI=\"" + name + "-s.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS=\"avc1.42c01e,mp4a.40.2\",RESOLUTION=640x360,AUDIO=\"aud\",SUBTITLES=\"sub\"\n"
                    + name + "-video.m3u8\n");
            for (String part : new String[]{"video", "a0", "a1", "s"}) {
                String segment = part.equals("s") ? ".vtt" : ".ts";
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n").append(media);
                for (int i = 0; i < 6; i++) playlist.append("#EXTINF:10.0,\n").append(name).append('-').append(part).append(i).append(segment).append('\n');
                serve(name + "-" + part + ".m3u8", playlist.append(end).toString());
                for (int i = 0; i < 6; i++) {
                    String cue = "WEBVTT\n\n00:00:0" + i + ".000 --> 00:00:0" + (i + 1) + ".000\nSous-titre " + i + "\n";
                    serve(name + "-" + part + i + segment, segment.equals(".vtt") ? cue.getBytes() : SEGMENT);
                }
            }
        }
        StubServer.register("tv-broken.m3u8", request -> {
            requests.add(request);
            return new StubServer.Reply(500, "text/plain", "down".getBytes());
        });
    }

    private static void serve(String name, String text) {
        serve(name, text.getBytes());
    }

    private static void serve(String name, byte[] body) {
        StubServer.register(name, request -> {
            requests.add(request);
            // Every .ts name, whatever its part or index, gets the same SEGMENT bytes, which carry
            // no media; a provider's segments each carry their own audio or video.
            return name.endsWith(".ts") ? segment() : new StubServer.Reply(200, "text/plain", body);
        });
    }

    /** The reply to a TS segment request, for these streams and the other stand-ins' streams. */
    static StubServer.Reply segment() {
        return new StubServer.Reply(200, "video/mp2t", SEGMENT);
    }

    /** A TS segment: a PAT naming program 1 (PMT on PID 0x1000), its PMT with no streams, padding. */
    static final byte[] SEGMENT = new byte[188 * 5];

    static {
        java.util.Arrays.fill(SEGMENT, (byte) 0xFF);
        section(0, 0x0000, 0x00, 0x00, 0x01, 0xF0, 0x00);
        section(1, 0x1000, 0x02, 0xE1, 0x00, 0xF0, 0x00);
        for (int i = 2; i < 5; i++) packet(i, 0x1FFF, false);
    }

    private static int packet(int index, int pid, boolean start) {
        int at = index * 188;
        SEGMENT[at] = 0x47;
        SEGMENT[at + 1] = (byte) ((start ? 0x40 : 0) | pid >> 8);
        SEGMENT[at + 2] = (byte) pid;
        SEGMENT[at + 3] = 0x10;
        return at + 4;
    }

    /** A PSI section (table id, id 1, version 0, then the given body) with its MPEG-2 CRC. */
    private static void section(int index, int pid, int tableId, int... body) {
        int at = packet(index, pid, true);
        SEGMENT[at++] = 0; // pointer field
        int start = at;
        int[] head = {tableId, 0xB0, body.length + 9, 0x00, 0x01, 0xC1, 0x00, 0x00};
        for (int b : head) SEGMENT[at++] = (byte) b;
        for (int b : body) SEGMENT[at++] = (byte) b;
        int crc = 0xFFFFFFFF;
        for (int i = start; i < at; i++) {
            crc ^= (SEGMENT[i] & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int shift = 24; shift >= 0; shift -= 8) SEGMENT[at++] = (byte) (crc >>> shift);
    }
}
