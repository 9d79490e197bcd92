/*
 * Loads a list of M3U playlists in order on one background thread, parsing each into Channel
 * objects added to one shared list. Progress, then success or an error, is posted to the main
 * thread. A playlist that fails to download or parse is logged and skipped, and the error callback
 * runs only when none succeeded. cancel sets a flag that both the loop and every posted callback
 * check, so after it no result reaches the caller.
 */
package mobile;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.ErrorLog;
import ixnolix.app.common.App;
import ixnolix.app.common.Channel;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads M3U playlists one after another on a background thread (App.okHttpClient) and
 * reports back on the main thread.
 *
 * Read from each channel: the title after the comma of #EXTINF (tvg-name when the title is
 * empty), tvg-chno as its number (else its place in the combined list, from 1), group-title,
 * the parental PIN from the parent-code attribute (parent-code="1234"), and the request headers
 * from the #EXTVLCOPT lines http-user-agent, http-referrer and http-origin that precede its URL.
 */
public class M3uParser {

    /** Results of loadPlaylists, on the main thread. */
    public interface Callback {
        void onProgress(String message, int current, int total);

        void onSuccess(List<String> successful, List<Channel> parsedChannels);

        void onError(String errorMsg);
    }

    /**
     * Matches key="value" pairs. A value cannot hold a double quote, and a comma inside a quoted
     * value is part of the match.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private final Handler mainHandler;
    /**
     * A single thread, so successive loadPlaylists calls run one after another rather than at the
     * same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean cancelled;

    public M3uParser(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void loadPlaylists(List<String> urls, Callback callback) {
        List<String> playlistUrls = new ArrayList<>(urls);
        executor.execute(() -> {
            List<String> successful = new ArrayList<>();
            List<Channel> channels = new ArrayList<>();
            for (int i = 0; i < playlistUrls.size() && !cancelled; i++) {
                int current = i + 1;
                post(() -> callback.onProgress("Loading playlist " + current + " of " + playlistUrls.size() + "...",
                        current, playlistUrls.size()));
                String url = playlistUrls.get(i);
                try (Response response = App.okHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                    // A reply outside the 2xx range skips the playlist without adding it to the
                    // successful list.
                    if (!response.isSuccessful()) {
                        ErrorLog.logMessage("HTTP " + response.code() + " for " + url);
                        continue;
                    }
                    // A playlist that throws part-way keeps the channels already added but is not
                    // listed as successful.
                    parse(new BufferedReader(new InputStreamReader(response.body().byteStream(), StandardCharsets.UTF_8)), channels);
                    successful.add(url);
                } catch (IOException | RuntimeException ex) {
                    ErrorLog.logException(ex);
                }
            }
            if (successful.isEmpty()) {
                post(() -> callback.onError("Could not load any playlist"));
            } else {
                post(() -> callback.onSuccess(successful, channels));
            }
        });
    }

    /** Stops the loading; no callback runs after this. */
    public void cancel() {
        cancelled = true;
        // The executor accepts no new work after this, so a cancelled parser is not used to load
        // again.
        executor.shutdownNow();
    }

    private void post(Runnable result) {
        mainHandler.post(() -> {
            // The flag is checked when the callback runs, so results queued just before cancel are
            // dropped too.
            if (!cancelled) result.run();
        });
    }

    /** Adds the channels of one playlist to the list. */
    static void parse(BufferedReader reader, List<Channel> channels) throws IOException {
        // The channel whose #EXTINF line has been read but whose URL line has not yet come; it is
        // null outside that span.
        Channel channel = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                channel = new Channel();
                Matcher attributes = ATTRIBUTE.matcher(line);
                while (attributes.find()) {
                    switch (attributes.group(1)) {
                        case "tvg-name": channel.name = attributes.group(2); break;
                        case "tvg-chno": channel.number = attributes.group(2); break;
                        case "group-title": channel.group = attributes.group(2); break;
                        case "parent-code": channel.parentPin = attributes.group(2); break;
                    }
                }
                // The title follows the first comma outside the quoted attribute values.
                String title = ATTRIBUTE.matcher(line).replaceAll("");
                // For #EXTINF:-1 tvg-name="A, B",One the attributes are removed first, leaving
                // #EXTINF:-1 ,One. The title is therefore One, not a piece of the quoted value.
                int comma = title.indexOf(',');
                title = comma < 0 ? "" : title.substring(comma + 1).trim();
                if (!title.isEmpty()) channel.name = title;
            } else if (line.startsWith("#EXTVLCOPT:") && channel != null) {
                String option = line.substring("#EXTVLCOPT:".length());
                int eq = option.indexOf('=');
                // An option without '=' is ignored. Options seen before any #EXTINF are ignored
                // too, since channel is still null.
                if (eq < 0) continue;
                String value = option.substring(eq + 1).trim();
                switch (option.substring(0, eq).trim()) {
                    case "http-user-agent": channel.userAgent = value; break;
                    case "http-referrer": channel.referer = value; break;
                    case "http-origin": channel.origin = value; break;
                }
            } else if (!line.isEmpty() && !line.startsWith("#") && channel != null) {
                channel.url = line;
                // channels holds every playlist loaded so far. With 10 channels already parsed,
                // the next channel without tvg-chno becomes "11".
                if (channel.number == null || channel.number.isEmpty()) channel.number = String.valueOf(channels.size() + 1);
                if (channel.name == null) channel.name = line;
                channels.add(channel);
                // Cleared so that a further URL line without its own #EXTINF is skipped.
                channel = null;
            }
        }
    }
}
