/*
 * Wraps the shared OkHttp client from App for the backend calls: JSON posts returned as text, GETs
 * and POSTs that hand back an open stream, an upload from a stream, and readers for the replies.
 * Every request runs synchronously on the calling thread. Streams returned by the openStream
 * methods and by loadCache belong to the caller, who must close them. parseChannels returns a raw
 * list whose first element is the group list and whose other elements are channels, each a map of
 * strings.
 */
package app.util;

import android.util.ArrayMap;
import android.util.JsonReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.epg.EpgXmlParser;

import ixnolix.app.common.App;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * HTTP calls to the backend and the JSON helpers that read their replies.
 * Failures are logged; a failed request reads as "" or null, never as an exception.
 */
public abstract class HttpClient {

    /**
     * The media type used by both JSON posts; the body text is the object's toString.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** POSTs the object as JSON and returns the reply text, or "" when the request fails. */
    public static String post(String url, JSONObject body) {
        // String.valueOf turns a null body into the text "null" rather than failing.
        Request request = new Request.Builder().url(url).post(RequestBody.create(String.valueOf(body), JSON)).build();
        try (Response response = App.okHttpClient.newCall(request).execute()) {
            // The reply text is returned whatever the HTTP status, and the try block closes the
            // response after reading it.
            return response.body().string();
        } catch (IOException | RuntimeException ex) {
            ErrorLog.logException(ex);
            return "";
        }
    }

    /** Parses a JSON object; null when the text is not one. */
    public static JSONObject parseJson(String text) {
        try {
            // A null text throws NullPointerException, which is caught here, so null input also
            // gives null.
            return new JSONObject(text);
        } catch (JSONException | NullPointerException ex) {
            ErrorLog.logMessage("Not a JSON object: " + text);
            return null;
        }
    }

    /** Parses a JSON array; null when the text is not one. */
    public static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException | NullPointerException ex) {
            ErrorLog.logMessage("Not a JSON array: " + text);
            return null;
        }
    }

    /** Splits a list of URLs given one per line or separated by commas. */
    public static ArrayList<String> splitList(String list) {
        ArrayList<String> items = new ArrayList<>();
        // Splits on runs of commas and whitespace. A leading separator leaves an empty first item,
        // which is dropped, so " a,b\nc" gives [a, b, c]. list must not be null.
        for (String item : list.split("[,\\s]+")) {
            if (!item.isEmpty()) items.add(item);
        }
        return items;
    }

    /**
     * Opens a playlist ("plist") for reading, or reads an XMLTV file ("xml", which may come
     * gzipped) into the guide and opens its channel map; null when it cannot be fetched or read.
     */
    public static InputStream openStream(String url, String type) {
        try {
            // On success the response is not closed here: the returned stream reads its body, and
            // closing that stream releases it.
            Response response = App.okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                ErrorLog.logMessage("HTTP " + response.code() + " for " + url);
                response.close();
                return null;
            }
            InputStream in = new BufferedInputStream(response.body().byteStream());
            if (type.equals("xml")) {
                // mark, read and reset peek at the first two bytes without consuming them, and
                // only the two gzip header bytes select GZIPInputStream. The && stops reading
                // after a first byte that does not match.
                in.mark(2);
                boolean gzipped = in.read() == 0x1f && in.read() == 0x8b;
                in.reset();
                if (gzipped) in = new GZIPInputStream(in);
                // The guide is kept on the device (EpgXmlParser writes epgData); its channel map goes on.
                JSONObject guide = EpgXmlParser.parse(in);
                // The parser consumes the whole XML, so for "xml" the caller gets the parser's
                // JSON result as UTF-8 bytes, not the downloaded file.
                return guide == null ? null : new ByteArrayInputStream(guide.toString().getBytes(StandardCharsets.UTF_8));
            }
            return in;
        } catch (IOException | RuntimeException ex) {
            ErrorLog.logException(ex);
            return null;
        }
    }

    /** POSTs the object as JSON and opens the reply for reading; null when the request fails. */
    public static InputStream openStream(String url, JSONObject body) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(String.valueOf(body), JSON)).build();
        try {
            // As with the GET, the response stays open until the caller closes the returned
            // stream.
            Response response = App.okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                ErrorLog.logMessage("HTTP " + response.code() + " for " + url);
                response.close();
                return null;
            }
            return response.body().byteStream();
        } catch (IOException | RuntimeException ex) {
            ErrorLog.logException(ex);
            return null;
        }
    }

    /** Opens a file kept in the app's files directory; null when it is missing. */
    public static InputStream loadCache(String name) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it is
            // logged and gives null.
            return new BufferedInputStream(App.context.openFileInput(name));
        } catch (IOException ex) {
            ErrorLog.logException(ex);
            return null;
        }
    }

    /**
     * Reads channel data: a JSON array whose element 0 is the group list ({name, pos}, where pos
     * is the position of the channel before the group's first) and whose other elements are the
     * channels (pos, chNr, chName, chUrl, gr, ...), all values strings. Element 0 of the result is
     * the group list; the result is null when there is no data or it cannot be read.
     */
    public static List parseChannels(InputStream in) {
        List<Object> channels = new ArrayList<>();
        // Null input, such as a failed openStream or loadCache, gives null without logging
        // anything.
        if (in != null) {
            try (JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                // Closing the reader also closes in. An empty outer array, a non-object element,
                // or a value that is neither a string nor a number throws IllegalStateException
                // and discards everything read so far.
                reader.beginArray();
                List<Map<String, String>> groups = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) groups.add(readStrings(reader));
                reader.endArray();
                channels.add(groups);
                while (reader.hasNext()) channels.add(readStrings(reader));
                reader.endArray();
                return channels;
            } catch (IOException | IllegalStateException ex) {
                ErrorLog.logException(ex);
            }
        }
        return null;
    }

    /**
     * Reads one flat object into a map. A repeated name keeps its last value, and nested objects
     * or arrays are rejected with IllegalStateException.
     */
    private static Map<String, String> readStrings(JsonReader reader) throws IOException {
        Map<String, String> map = new ArrayMap<>();
        reader.beginObject();
        while (reader.hasNext()) map.put(reader.nextName(), reader.nextString());
        reader.endObject();
        return map;
    }

    /** POSTs the stream as the request body; the reply is not needed. */
    public static void upload(String url, InputStream data) {
        // The body streams data while the request is being written, so data is read once, to its
        // end, during the send.
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeAll(Okio.source(data));
            }
        };
        try (Response response = App.okHttpClient.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            // Only the status is logged, and the reply body is left unread.
            ErrorLog.logMessage("Upload: HTTP " + response.code());
        } catch (IOException | RuntimeException ex) {
            ErrorLog.logException(ex);
        }
    }
}
