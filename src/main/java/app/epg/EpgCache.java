/*
 * Keeps an in-memory programme guide in shared static fields and derives views from it, with all
 * times in seconds since the epoch. loadFromFile reads a JSON array of flat programme objects and
 * regroups them into archive, a map from channel to its programmes in file order. generateMulti
 * scans archive against the clock to fill multi with each channel's current and next programme,
 * and getMulti and getSingle read multi. So loadFromFile must run before generateMulti, and
 * generateMulti before the readers of multi; each of the first two replaces its field with a new
 * object rather than editing it.
 */
package app.epg;

import app.util.ErrorLog;

import android.util.JsonReader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixnolix.app.common.App;

public abstract class EpgCache {

    /**
     * Channel to an object with start1, start2, stop2, epg1, epg2 and description for the
     * programme on air, or to an empty object when none matched; rebuilt by generateMulti.
     */
    public static JSONObject multi = new JSONObject();
    /**
     * Channel to a JSONArray of programme objects in file order; replaced as a whole by
     * loadFromFile.
     */
    public static JSONObject archive = new JSONObject();
    /**
     * Seconds since the epoch, set by generateMulti, getArchive and getSchedule; generateMulti
     * compares programme spans against it.
     */
    public static long currentTime;

    // Builds, per channel, the programme running now and the one that follows it
    public static void generateMulti() {
        JSONObject newMulti = new JSONObject();
        // With no guide loaded, multi becomes empty, so getMulti and getSingle find no channels.
        if (archive.length() == 0) {
            multi = newMulti;
            return;
        }
        ErrorLog.logMessage("localEpg generateMulti");

        currentTime = System.currentTimeMillis() / 1000L;
        long newStart;
        long newStop;
        JSONArray channelGuide;
        Iterator keys = archive.keys();
        while (keys.hasNext()) {
            // Created for every channel and stored even when no programme matches; getMulti skips
            // such empty entries.
            JSONObject multiMeduim = new JSONObject();
            String channel = (String) keys.next();

            channelGuide = archive.optJSONArray(channel);
            if (channelGuide == null) continue;
            for (int i = 0; i < channelGuide.length(); i++) {
                newStart = channelGuide.optJSONObject(i).optLong("start");
                newStop = channelGuide.optJSONObject(i).optLong("stop");
                // A zero-length entry is treated as lasting until the next programme starts; when
                // there is no next one, the logged exception leaves newStop equal to newStart.
                if (newStop == newStart) {
                    try {
                        newStop = channelGuide.getJSONObject(i + 1).optLong("start");
                    } catch (JSONException e) {
                        ErrorLog.logException(e);
                    }
                }

                String newTitle = channelGuide.optJSONObject(i).optString("title");
                String newDesc = channelGuide.optJSONObject(i).optString("desc");
                long newNextStop;
                String newNextTitle = "End of Programming";
                try {
                    // newNextStop is the following programme's stop and becomes stop2.
                    // A zero-length following programme takes the start of the one after it.
                    newNextStop = channelGuide.getJSONObject(i + 1).optLong("stop");
                    if (newNextStop == channelGuide.getJSONObject(i + 1).optLong("start")) {
                        try {
                            newNextStop = channelGuide.getJSONObject(i + 2).optLong("start");
                        } catch (JSONException e) {
                            ErrorLog.logException(e);
                        }
                    }
                    newNextTitle = channelGuide.getJSONObject(i + 1).optString("title");
                } catch (JSONException e) {
                    // On the last programme there is no following one, so stop2 equals this
                    // programme's own stop and epg2 keeps the end-of-programming text.
                    newNextStop = newStop;
                }

                // The first programme in list order whose span holds the current time wins, both
                // ends included, and a zero start (missing or unparsable) never matches. E.g. with
                // A 100–200, B 200–200 and C 300–400 at time 150, A matches and B's zero length
                // makes stop2 C's start: start1 100, start2 200, stop2 300, epg1 A, epg2 B. At
                // time 200 A still wins over B.
                if (currentTime >= newStart && currentTime <= newStop && newStart > 0 && newNextStop > 0) {
                    try {
                        multiMeduim.put("start1", newStart);
                        multiMeduim.put("start2", newStop);
                        multiMeduim.put("stop2", newNextStop);
                        multiMeduim.put("epg1", newTitle);
                        multiMeduim.put("epg2", newNextTitle);
                        multiMeduim.put("description", newDesc);
                    } catch (JSONException e) {
                        ErrorLog.logException(e);
                    }
                    break;
                }
            }
            try {
                newMulti.put(channel, multiMeduim);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
        }
        multi = newMulti;
    }

    /**
     * Turns per-channel entries into per-field maps, e.g. start1 becomes {channel: value}. epg2
     * and description are not copied. A non-null oldMulti is modified and returned.
     * Channels with no programme now leave its values as they are.
     */
    public static JSONObject getMulti(JSONObject oldMulti) {
        ErrorLog.logMessage("localEpg getMulti");
        JSONObject newMulti;
        if (oldMulti == null) {
            newMulti = new JSONObject();
        } else {
            newMulti = oldMulti;
        }

        // The four field maps are created together, so start1 alone marks that all are present; a
        // reused oldMulti keeps its existing maps.
        if (!newMulti.has("start1")) {
            try {
                newMulti.put("start1", new JSONObject());
                newMulti.put("start2", new JSONObject());
                newMulti.put("stop2", new JSONObject());
                newMulti.put("epg1", new JSONObject());
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
        }
        if (multi.length() == 0) {
            return newMulti;
        }
        JSONObject multiMeduim;
        Iterator keys = multi.keys();
        while (keys.hasNext()) {
            String channel = (String) keys.next();
            multiMeduim = multi.optJSONObject(channel);
            // Entries left empty by generateMulti lack start1.
            if (!multiMeduim.has("start1")) continue;
            try {
                newMulti.optJSONObject("start1").put(channel, multiMeduim.optLong("start1"));
                newMulti.optJSONObject("start2").put(channel, multiMeduim.optLong("start2"));
                newMulti.optJSONObject("stop2").put(channel, multiMeduim.optLong("stop2"));
                newMulti.optJSONObject("epg1").put(channel, multiMeduim.optString("epg1"));
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
        }
        return newMulti;
    }

    /**
     * Returns the channel's entry from multi: the current-and-next object, an empty object when
     * nothing was on air at the last generateMulti, or null for a channel multi does not hold.
     */
    public static JSONObject getSingle(String channel) {
        ErrorLog.logMessage("localEpg getSingle");
        return multi.optJSONObject(channel);
    }

    /**
     * Every value is read with nextString, so numeric start and stop arrive as strings and are
     * converted later by optLong. The channel field chooses the archive list and is not copied;
     * all other fields go into the programme object. archive is replaced even when reading fails,
     * with whatever was grouped before the error.
     */
    public static void loadFromFile(String fileName) {
            JSONObject feed = new JSONObject();
            JSONObject programme;

        try {

            FileInputStream fileInputStream = App.context.openFileInput(fileName);
            Reader fileReader = new FileReader(fileInputStream.getFD());
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            JsonReader reader = new JsonReader(bufferedReader);
            try {
                reader.beginArray();
                // Declared outside the object loop, so an object with no channel field is filed
                // under the channel of the object before it.
                String channel = "";
                while (reader.hasNext()) {
                    JSONArray channelGuide = new JSONArray();
                    reader.beginObject();
                    programme = new JSONObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        String value = reader.nextString();
                        if (name.equals("channel")) {
                            channel = value;
                            continue;
                        }
                        try {
                            programme.put(name, value);
                        } catch (JSONException e) {
                            ErrorLog.logException(e);
                        }
                    }
                    // The first object seen for a channel creates its list; later ones append,
                    // keeping file order.
                    if (!feed.has(channel)) {
                        try {
                            feed.put(channel, new JSONArray());
                        } catch (JSONException e) {
                            ErrorLog.logException(e);
                        }
                    }
                    feed.optJSONArray(channel).put(programme);
                    reader.endObject();
                }
                reader.endArray();
            } catch (IOException e) {
                ErrorLog.logException(e);
            } finally {
                reader.close();
            }
            bufferedReader.close();
            fileReader.close();
            fileInputStream.close();
        } catch (IOException e) {
            ErrorLog.logException(e);
        }
        archive = feed;
    }

    /**
     * Returns parallel arrays start, stop and epg where index k holds the k-th programme of the
     * channel in file order, past and future alike. A zero-length programme takes the next start
     * as its stop: entries A 100–100 and B 150–250 give start [100,150], stop [150,250], epg
     * [A,B].
     */
    public static JSONObject getArchive(String channel) {
        ErrorLog.logMessage("localEpg getArchive");
        currentTime = System.currentTimeMillis() / 1000L;

        long newStart;
        long newStop;

        String newEpg;

        JSONObject archiveGuide = new JSONObject();
        try {
            archiveGuide.put("start", new JSONArray());
            archiveGuide.put("stop", new JSONArray());
            archiveGuide.put("epg", new JSONArray());
        } catch (JSONException e) {
            ErrorLog.logException(e);
        }

        JSONArray channelGuide = archive.optJSONArray(channel);

        for (int i = 0; i < channelGuide.length(); i++) {
            newStart = channelGuide.optJSONObject(i).optLong("start");
            newStop = channelGuide.optJSONObject(i).optLong("stop");
            if (newStop == newStart) {
                try {
                    newStop = channelGuide.getJSONObject(i + 1).optLong("start");
                } catch (JSONException e) {
                    ErrorLog.logException(e);
                }
            }
            newEpg = channelGuide.optJSONObject(i).optString("title");

            archiveGuide.optJSONArray("start").put(newStart);
            archiveGuide.optJSONArray("stop").put(newStop);
            archiveGuide.optJSONArray("epg").put(newEpg);
        }
        return archiveGuide;
    }

    /**
     * Builds the same parallel start, stop and epg arrays as getArchive from the whole channel
     * list; no entry is filtered by currentTime.
     */
    public static JSONObject getSchedule(String channel) {
        ErrorLog.logMessage("localEpg getSchedule");
        currentTime = System.currentTimeMillis() / 1000L;

        long newStart;
        long newStop;
        String newEpg;

        JSONArray channelGuide;

            JSONObject scheduleGuide = new JSONObject();
            try {
                scheduleGuide.put("start", new JSONArray());
                scheduleGuide.put("stop", new JSONArray());
                scheduleGuide.put("epg", new JSONArray());
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }

            channelGuide = archive.optJSONArray(channel);

            for (int i = 0; i < channelGuide.length(); i++) {

                newStart = channelGuide.optJSONObject(i).optLong("start");
                newStop = channelGuide.optJSONObject(i).optLong("stop");
                if (newStop == newStart) {
                    try {
                        newStop = channelGuide.getJSONObject(i + 1).optLong("start");
                    } catch (JSONException e) {
                        ErrorLog.logException(e);
                    }
                }
                newEpg = channelGuide.optJSONObject(i).optString("title");


                scheduleGuide.optJSONArray("start").put(newStart);
                scheduleGuide.optJSONArray("stop").put(newStop);
                scheduleGuide.optJSONArray("epg").put(newEpg);

            }

        return scheduleGuide;
    }

}
