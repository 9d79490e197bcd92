/*
 * Parses a TV guide XML stream rooted at tv, with channel and programme children, in one pass with
 * a pull parser. Programmes are not kept in memory: each parsed one is written straight to the
 * private file epgData as an object in a JSON array, with start and stop in epoch seconds. Channel
 * elements fill display-name-to-id and display-name-to-icon maps, held in static fields reset at
 * each readFeed, and those maps are what parse returns under channels and icons. Unrecognised
 * elements are skipped whole, and an XML or I/O error reaching parse deletes epgData and yields
 * null.
 */
package app.epg;

import app.util.ErrorLog;

import android.content.Context;
import android.util.JsonWriter;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ixnolix.app.common.App;

public abstract class EpgXmlParser {

    /**
     * Null is the namespace argument to use with namespace processing switched off, and it makes
     * require skip the namespace check.
     */
    private static final String namespace = null;

    /**
     * Display name to channel id; filled with id-to-id pairs from programmes when no channel
     * element has been read yet.
     */
    private static JSONObject channelIds;
    /**
     * Display name to icon src.
     */
    private static JSONObject channelIcons;
    private static JSONObject feed;
    /**
     * Number of entries in channelIds after the last channel element; stays 0 until one is read.
     */
    private static int channelCount;

    public static JSONObject parse(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readFeed(parser);
        } catch (XmlPullParserException | IOException e) {
            ErrorLog.logException(e);
            // A guide file left part-written by a failed parse is not kept.
            App.context.deleteFile("epgData");
            return null;
        }
    }

    /**
     * getAttributeValue gives null for an absent attribute, so callers must handle null; an index
     * error is logged and turned into an empty string.
     */
    private static String getAttribute(XmlPullParser parser, String tag) {
        try {
            return parser.getAttributeValue(namespace, tag);
        } catch (IndexOutOfBoundsException e) {
            ErrorLog.logException(e);
            return "";
        }
    }

    /**
     * Consumes one channel element through its end tag. With several display-name children the
     * last one becomes the key, and a later channel with the same display name overwrites the
     * earlier mapping. The icon's src is taken before readIcon moves past the element.
     */
    private static void readChannel(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "channel");
        String channelId = getAttribute(parser, "id");
        String displayName = null;
        String channelIcon = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("display-name")) {
                displayName = readDisplayName(parser);
            } else if (name.equals("icon")) {
                channelIcon = getAttribute(parser, "src");
                readIcon(parser);
            } else {
                skipTag(parser);
            }
        }
        try {
            channelIds.put(displayName, channelId);
            // org.json removes a key whose value is null, so a channel without an icon gets no
            // icons entry.
            channelIcons.put(displayName, channelIcon);
        } catch (JSONException e) {
            ErrorLog.logException(e);
        }
        channelCount = channelIds.length();
    }

    /**
     * The JSON writer is opened before the first child is read, so each programme is written as
     * soon as it is parsed.
     */
    private static JSONObject readFeed(XmlPullParser parser) throws IOException, XmlPullParserException {
        ErrorLog.logMessage("readFeed");
        channelIds = new JSONObject();
        channelIcons = new JSONObject();
        feed = new JSONObject();
        channelCount = 0;
        FileOutputStream localDbFile = App.context.openFileOutput("epgData", Context.MODE_PRIVATE);
        Writer fileWriter = new FileWriter(localDbFile.getFD());
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        JsonWriter writer = new JsonWriter(bufferedWriter);
        writer.beginArray();

        parser.require(XmlPullParser.START_TAG, namespace, "tv");
        // The loop ends at tv's end tag, because each child is consumed through its own end tag by
        // readChannel, readProgramme or skipTag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("channel")) {
                readChannel(parser);
            } else if (name.equals("programme")) {
                JSONObject programme = readProgramme(parser);
                if (programme != null) {
                    writer.beginObject();
                    // While no channel element has been read, each new channel attribute is
                    // entered as its own id, e.g. channel ch7 adds ch7 to ch7, so channels is
                    // filled for guides with no channel elements.
                    if (channelCount == 0 && !channelIds.has(programme.optString("channel"))) {
                        try {
                            channelIds.put(programme.optString("channel"), programme.optString("channel"));
                        } catch (JSONException e) {
                            ErrorLog.logException(e);
                        }
                    }
                    // Fields go out in a fixed order; sub-title and desc appear only when
                    // readProgramme stored them, which it does only for non-empty text.
                    writer.name("channel");
                    writer.value(programme.optString("channel"));
                    writer.name("start");
                    writer.value(programme.optLong("start"));
                    writer.name("stop");
                    writer.value(programme.optLong("stop"));
                    writer.name("title");
                    writer.value(programme.optString("title"));
                    if (programme.has("sub-title")) {
                        writer.name("sub-title");
                        writer.value(programme.optString("sub-title"));
                    }
                    if (programme.has("desc")) {
                        writer.name("desc");
                        writer.value(programme.optString("desc"));
                    }
                    writer.endObject();
                }
            } else {
                skipTag(parser);
            }
        }
        writer.endArray();
        writer.close();
        bufferedWriter.close();
        fileWriter.close();
        localDbFile.close();

        try {
            feed.put("channels", channelIds);
            feed.put("icons", channelIcons);
        } catch (JSONException e) {
            ErrorLog.logException(e);
        }
        return feed;
    }

    /**
     * Handles a self-closing icon too: next() lands on its end tag, readText returns an empty
     * string without moving, and require confirms the end tag.
     */
    private static String readIcon(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "icon");
        String icon = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "icon");
        return icon;
    }

    private static String readDisplayName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "display-name");
        String displayName = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "display-name");
        return displayName;
    }

    /**
     * Returns the programme with channel, start, stop, title and optional sub-title and desc, or
     * null when it is dropped; either way the parser ends on the programme's end tag.
     */
    private static JSONObject readProgramme(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "programme");
        // Kept so the recovery loop can find this programme's own end tag among nested ones.
        int depth = parser.getDepth();
        JSONObject programme = new JSONObject();
        String channelId = getAttribute(parser, "channel");
        String startString = getAttribute(parser, "start");
        String stopString = getAttribute(parser, "stop");

        // Expects fourteen digits from year to second, a space and a numeric zone offset such as
        // +0100; the parsed instant is turned into seconds since the epoch.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");

        Long start;
        Long stop;
        // Defaults for a programme with no title, sub-title or desc child.
        String title = "No Title";
        String sub = "";
        String desc = "";
        try {
            start = format.parse(startString).getTime() / 1000L;
            stop = format.parse(stopString).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            ErrorLog.logException(e);
            skipTag(parser);
            return null;
        }

        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("title")) {
                    title = readText(parser);
                } else if (name.equals("sub-title")) {
                    sub = readText(parser);
                } else if (name.equals("desc")) {
                    desc = readText(parser);
                } else {
                    skipTag(parser);
                }
            }
        } catch (XmlPullParserException e) {
            // Malformed content inside a programme drops that one programme; the parser goes on
            // from its end tag.
            ErrorLog.logException(e);
            // An end tag at the recorded depth is the programme's own; deeper ones belong to its
            // children.
            while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                parser.next();
            }
            return null;
        }

        try {
            programme.put("channel", channelId);
            programme.put("start", start);
            programme.put("stop", stop);
            programme.put("title", title);
            if (!sub.isEmpty()) {
                programme.put("sub-title", sub);
            }
            if (!desc.isEmpty()) {
                programme.put("desc", desc);
            }
        } catch (JSONException e) {
            ErrorLog.logException(e);
        }

        return programme;
    }

    /**
     * Returns the element's text and leaves the parser on the tag that follows it; an empty
     * element gives an empty string with the parser already on its end tag.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    // Skips the current element together with all of its nested elements
    private static void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must be called on a start tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts open elements from the current one; for a containing an empty b it goes 1, 2, 1,
        // 0 and stops on a's end tag.
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

}
