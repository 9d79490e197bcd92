/*
 * Feeds small XMLTV documents from memory to EpgXmlParser.parse and checks its two outputs. One is
 * the returned object, which maps display names to channel ids and icon URLs. The other is the
 * programme list written to the epgData file in the app's files directory. Broken input must give
 * null rather than a partial result.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixnolix.app.common.App;

@RunWith(RobolectricTestRunner.class)
public class EpgXmlParserTest {

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parseWritesTheProgrammesAndMapsChannelNamesToIds() throws Exception {
        JSONObject feed = EpgXmlParser.parse(xml("<tv>"
                + "<channel id=\"one.tv\"><display-name>One</display-name><icon src=\"https://img.example/one.png\"/></channel>"
                + "<programme channel=\"one.tv\" start=\"20261215100000 +0000\" stop=\"20261215110000 +0000\">"
                + "<title>News</title><desc>Today</desc></programme>"
                + "<programme channel=\"one.tv\" start=\"bad\" stop=\"20261215120000 +0000\"><title>Lost</title></programme>"
                + "<programme channel=\"one.tv\" start=\"20261215110000 +0000\" stop=\"20261215120000 +0000\">"
                + "<title>Tom &nbsp; Jerry</title><desc>Cartoon</desc></programme>"
                + "<channel id=\"two.tv\"><display-name>Two</display-name></channel>"
                + "<programme channel=\"two.tv\" start=\"20261215100000 +0000\" stop=\"20261215110000 +0000\"><title>Sport</title></programme>"
                + "</tv>"));

        assertEquals("one.tv", feed.getJSONObject("channels").getString("One"));
        assertEquals("https://img.example/one.png", feed.getJSONObject("icons").getString("One"));
        // The programmes are read back from the file the parser wrote, not from its return value.
        JSONArray programmes = new JSONArray(new String(java.nio.file.Files.readAllBytes(
                App.context.getFileStreamPath("epgData").toPath()), StandardCharsets.UTF_8));
        // A programme with an unknown entity is dropped and the feed goes on after it.
        assertEquals("two.tv", feed.getJSONObject("channels").getString("Two"));
        // Of the four programmes only News and Sport remain: the one with start "bad" is dropped
        // as well as the one with the unknown entity.
        assertEquals(2, programmes.length());
        assertEquals("Sport", programmes.getJSONObject(1).getString("title"));
        JSONObject news = programmes.getJSONObject(0);
        assertEquals("News", news.getString("title"));
        assertEquals("Today", news.getString("desc"));
        // The start is the feed's UTC time in Unix seconds, and the one-hour programme stops 3600
        // seconds later.
        assertEquals(1797328800L, news.getLong("start"));
        assertEquals(3600L, news.getLong("stop") - news.getLong("start"));
    }

    @Test
    public void aFileThatIsNotXmltvGivesNull() {
        assertNull(EpgXmlParser.parse(xml("<html><body>not a guide</body></html>")));
        // Covers both a root element other than tv and a document cut off in the middle of an
        // element.
        assertNull(EpgXmlParser.parse(xml("<tv><programme")));
    }
}
