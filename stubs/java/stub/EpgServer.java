package stub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the EPG side of the backend and for the users' XMLTV files. guides holds each
 * XMLTV file by EPG id; publish serves it as <id>.xml. The EPG endpoints answer from the guide of
 * the epgId they are asked for, for the asked channel (the programme's channel attribute):
 * get_epg_single.php now and next, get_epg_schedule.php every programme, get_epg_archive.php the
 * programmes of the asked day (epoch seconds of any time in it, local day), get_epg_multi.php now
 * and next of every channel. Times are epoch seconds. Every EPG request is kept in requests.
 */
public final class EpgServer {

    public static final Map<String, String> guides = new ConcurrentHashMap<>();
    public static final List<StubServer.Request> requests = new ArrayList<>();

    private EpgServer() {
    }

    static void register() {
        StubServer.register("get_epg_single.php", request -> reply(request, "single"));
        StubServer.register("get_epg_schedule.php", request -> reply(request, "schedule"));
        StubServer.register("get_epg_archive.php", request -> reply(request, "archive"));
        StubServer.register("get_epg_multi.php", request -> reply(request, "multi"));
    }

    /** Keeps the XMLTV file under the EPG id and serves it as <id>.xml. */
    public static void publish(String epgId, String xmltv) {
        guides.put(epgId, xmltv);
        StubServer.register(epgId + ".xml", request -> StubServer.Reply.text(guides.get(epgId)));
    }

    /**
     * An XMLTV file of two channels, news1 (News One) and world2 (World Two), with hour-long
     * programmes around now: on each channel the current programme ends soonSeconds from now.
     */
    public static String sample(long soonSeconds) {
        long change = System.currentTimeMillis() / 1000L + soonSeconds;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"news1\"><display-name>News One</display-name></channel>\n"
                + "<channel id=\"world2\"><display-name>World Two</display-name></channel>\n");
        String[] channels = {"news1", "world2"};
        String[][] titles = {{"Morning News", "Weather", "Midday News", "Sport Today"},
                {"World Report", "Travel", "Documentary", "Late Movie"}};
        for (int c = 0; c < channels.length; c++) {
            for (int p = 0; p < 4; p++) {
                long start = change + (p - 2) * 3600L;
                xml.append("<programme channel=\"").append(channels[c]).append("\" start=\"").append(xmltvTime(start))
                        .append("\" stop=\"").append(xmltvTime(start + 3600L)).append("\"><title>").append(titles[c][p])
                        .append("</title><desc>").append(titles[c][p]).append(" on ").append(channels[c])
                        .append("</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    static String xmltvTime(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000L));
    }

    private static StubServer.Reply reply(StubServer.Request request, String kind) throws Exception {
        synchronized (requests) {
            requests.add(request);
        }
        JSONObject asked = new JSONObject(request.text());
        String xmltv = guides.get(asked.optString("epgId"));
        if (xmltv == null) return StubServer.Reply.notFound();
        List<JSONObject> all = programmes(xmltv);
        long now = System.currentTimeMillis() / 1000L;
        if (kind.equals("multi")) {
            JSONObject multi = new JSONObject().put("start1", new JSONObject()).put("start2", new JSONObject())
                    .put("stop2", new JSONObject()).put("epg1", new JSONObject());
            for (JSONObject programme : all) {
                String channel = programme.getString("channel");
                JSONObject nowNext = nowNext(all, channel, now);
                for (String key : new String[]{"start1", "start2", "stop2", "epg1"}) {
                    if (nowNext.has(key)) multi.getJSONObject(key).put(channel, nowNext.get(key));
                }
            }
            return StubServer.Reply.text(multi.put("empty", String.valueOf(all.isEmpty())).toString());
        }
        String channel = java.net.URLDecoder.decode(asked.optString("channel"), StandardCharsets.UTF_8);
        if (kind.equals("single")) return StubServer.Reply.text(nowNext(all, channel, now).toString());
        JSONObject list = new JSONObject().put("start", new JSONArray()).put("stop", new JSONArray())
                .put("epg", new JSONArray()).put("desc", new JSONArray());
        long dayStart = 0;
        if (kind.equals("archive")) {
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.setTimeInMillis(asked.optLong("day") * 1000L);
            day.set(java.util.Calendar.HOUR_OF_DAY, 0);
            day.set(java.util.Calendar.MINUTE, 0);
            day.set(java.util.Calendar.SECOND, 0);
            day.set(java.util.Calendar.MILLISECOND, 0);
            dayStart = day.getTimeInMillis() / 1000L;
        }
        for (JSONObject programme : all) {
            long start = programme.getLong("start");
            if (!programme.getString("channel").equals(channel)) continue;
            if (kind.equals("archive") && (start < dayStart || start >= dayStart + 86400L)) continue;
            list.getJSONArray("start").put(start);
            list.getJSONArray("stop").put(programme.getLong("stop"));
            list.getJSONArray("epg").put(programme.getString("title"));
            list.getJSONArray("desc").put(programme.getString("desc"));
        }
        return StubServer.Reply.text(list.toString());
    }

    /** The programme running now on the channel and the one after it, in the info bar's keys. */
    private static JSONObject nowNext(List<JSONObject> all, String channel, long now) throws Exception {
        JSONObject current = null;
        for (JSONObject programme : all) {
            if (!programme.getString("channel").equals(channel)) continue;
            if (current != null) {
                return current.put("epg2", programme.getString("title")).put("stop2", programme.getLong("stop"));
            }
            if (programme.getLong("start") <= now && now < programme.getLong("stop")) {
                current = new JSONObject().put("start1", programme.getLong("start")).put("start2", programme.getLong("stop"))
                        .put("stop2", programme.getLong("stop")).put("epg1", programme.getString("title"))
                        .put("epg2", "").put("description", programme.getString("desc"));
            }
        }
        return current != null ? current : new JSONObject();
    }

    /** The programmes of an XMLTV file in file order: channel, start, stop, title, desc. */
    private static List<JSONObject> programmes(String xmltv) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xmltv.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("programme");
        List<JSONObject> programmes = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element programme = (Element) nodes.item(i);
            programmes.add(new JSONObject()
                    .put("channel", programme.getAttribute("channel"))
                    .put("start", format.parse(programme.getAttribute("start")).getTime() / 1000L)
                    .put("stop", format.parse(programme.getAttribute("stop")).getTime() / 1000L)
                    .put("title", text(programme, "title"))
                    .put("desc", text(programme, "desc")));
        }
        return programmes;
    }

    private static String text(Element programme, String tag) {
        NodeList nodes = programme.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
