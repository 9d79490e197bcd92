/*
 * Checks EpgCache's static now-and-next data: generateMulti builds it from the programmes in
 * archive, getSingle reads one channel, and getMulti merges it into a remote set. Times are Unix
 * seconds set around the current clock, so programmes fall before, during or after now.
 */
package app.epg;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpgCacheTest {

    @After
    public void forget() {
        // Both fields are static, so they are reset after each test to keep one test's data out of
        // the next.
        EpgCache.archive = new JSONObject();
        EpgCache.multi = new JSONObject();
    }

    private static JSONObject programme(long start, long stop, String title) throws Exception {
        return new JSONObject().put("start", start).put("stop", stop).put("title", title);
    }

    @Test
    public void nowAndNextOfEveryChannelWithAZeroLengthNextTakingTheFollowingStart() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        // radio maps to a plain string rather than a programme array, and generateMulti has to get
        // past it.
        EpgCache.archive = new JSONObject()
                .put("radio", "no programmes")
                .put("news1", new JSONArray()
                        .put(programme(now - 100, now + 100, "News"))
                        .put(programme(now + 150, now + 150, "Break"))
                        .put(programme(now + 300, now + 900, "Film")));

        EpgCache.generateMulti();

        JSONObject news = EpgCache.getSingle("news1");
        assertEquals("News", news.getString("epg1"));
        assertEquals("Break", news.getString("epg2"));
        // Break starts and stops at now + 150, so its stop is taken from the following programme's
        // start, now + 300.
        assertEquals(now + 300, news.getLong("stop2"));
    }

    @Test
    public void mergingLeavesChannelsWithNoProgrammeNowAsTheyWere() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        EpgCache.archive = new JSONObject()
                .put("news1", new JSONArray().put(programme(now - 100, now + 100, "News")))
                .put("world2", new JSONArray().put(programme(now - 900, now - 100, "Over")));
        EpgCache.generateMulti();
        JSONObject remote = new JSONObject().put("start1", new JSONObject().put("world2", 5))
                .put("start2", new JSONObject()).put("stop2", new JSONObject()).put("epg1", new JSONObject().put("world2", "Remote"));

        JSONObject merged = EpgCache.getMulti(remote);

        // news1 has a programme on now, so the local title replaces the remote one. world2's only
        // programme has ended, so its remote values are kept.
        assertEquals("News", merged.getJSONObject("epg1").getString("news1"));
        assertEquals("Remote", merged.getJSONObject("epg1").getString("world2"));
        assertEquals(5, merged.getJSONObject("start1").getLong("world2"));
    }
}
