package app.util;

import android.net.Uri;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class VkVideoHelper {

    /** User-Agent header sent with each VK request. */
    public static String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.4 Safari/605.1.15";

    /**
     * Fetches a VK video page via the internal API call and extracts the HLS URL.
     *
     * @param url   The original VK video page URL (e.g. https://vk.com/video-123_456)
     * @param type  "live" to use the hls_live parameter, any other value to use hls (VOD)
     * @return String array of [videoTitle, videoUrl]. Falls back to error URLs on failure.
     */
    public static String[] fetchVideo(String url, String type) {
        // Extract the video ID from the URL path
        String videoId = "";
        try {
            videoId = url.replace("https://vk.com/video", "");
        } catch (ArrayIndexOutOfBoundsException ex) {
            ErrorLog.logException(ex);
        }

        // Default fallback URLs (use localhost as placeholders on failure)
        String defaultUrl = "http://localhost/vk-fail.avi";
        // Index 0 is the title and index 1 the stream URL. Every early return hands back this
        // array, so callers always get two elements: an empty title and the localhost fallback
        // URL.
        String[] result = {"", defaultUrl};
        if (type.equals("live")) {
            result[1] = "http://localhost/vk-fail.m3u8";
        }

        // Build the internal VK API request
        OkHttpClient client = new OkHttpClient();
        // The id is form-encoded, so characters such as "&" in it stay inside the form field.
        RequestBody body = RequestBody.create(
                "al=1&autoplay=1&claim=&context=video_other&force_no_repeat=true&is_video_page=true&list=&module=video_other&show_next=1&t=&video=" + Uri.encode(videoId),
                MediaType.get("application/x-www-form-urlencoded")
        );
        Request request = new Request.Builder()
                .url("https://vk.com/al_video.php?act=show")
                .post(body)
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "en-GB,en;q=0.9")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Priority", "u=3, i")
                .addHeader("User-Agent", userAgent)
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .header("Referer", url)
                .build();

        try {
            // Any non-success status returns the fallback array and never reads the body.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                ErrorLog.logMessage("HTTP error! Status: " + response.code());
                response.close();
                return result;
            }

            // Parse the response wrapper; its payload holds a JSON array
            JSONObject json = HttpClient.parseJson(response.body().string());

            // Navigate the nested VK response structure to find the player parameters
            JSONObject player = HttpClient.parseArray(json.optString("payload")).optJSONArray(1)
                    .optJSONObject(4)
                    .optJSONObject("player");
            try {
                JSONObject params = player.optJSONArray("params").optJSONObject(0);
                if (type.equals("live")) {
                    // Live requests use hls_live only; without it the fallback URL stays.
                    result[1] = params.optString("hls_live", result[1]);
                } else {
                    result[1] = params.optString("hls");
                    // VOD requests fall back to hls_live when the page has no hls URL.
                    if (result[1].isEmpty()) {
                        result[1] = params.optString("hls_live");
                    }
                }
                // The title is set after the URL, so a NullPointerException while reading params
                // leaves the title "".
                result[0] = params.optString("md_title");
            } catch (NullPointerException ex) {
                ErrorLog.logException(ex);
            }
        } catch (IOException | NullPointerException e) {
            // A payload of another shape (a missing or private video) keeps the fallback.
            ErrorLog.logException(e);
        }

        return result;
    }

    /** Parses the third segment of a dashed ID into an Integer. Returns 0 on error. */
    public static Integer parseSegment2(String str) {
        // For "1-2-3-4" this returns 3. A string with fewer than two dashes returns 0.
        String[] parts = str.split("-");
        try {
            return Integer.parseInt(parts[2]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            ErrorLog.logException(ex);
            return 0;
        }
    }

    /** Parses the second segment of a dashed ID into an Integer. Returns 0 on error. */
    public static Integer parseSegment1(String str) {
        String[] parts = str.split("-");
        try {
            return Integer.parseInt(parts[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            ErrorLog.logException(ex);
            return 0;
        }
    }

    /** Parses the fourth segment of a dashed ID into an Integer. Returns 0 on error. */
    public static Integer parseSegment3(String str) {
        String[] parts = str.split("-");
        try {
            return Integer.parseInt(parts[3]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            ErrorLog.logException(ex);
            return 0;
        }
    }

    /** Parses the first segment of a dashed ID into an Integer. Returns 0 on error. */
    public static Integer parseSegment0(String str) {
        String[] parts = str.split("-");
        try {
            return Integer.parseInt(parts[0]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            ErrorLog.logException(ex);
            return 0;
        }
    }
}
