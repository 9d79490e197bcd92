/*
 * Checks the full-screen player's programme guide, archive playback, seeking and reminders against
 * a guide published on EpgServer and channels served by ChannelServer. The setup reuses
 * FullscreenActivityTest's server setup, stores a two-channel playlist with a week of catch-up for
 * u1, selects guide e1 and empties EpgCache's static objects so no guide from an earlier test is
 * seen. Each test starts the player, drives it with key events through press and seek, then reads
 * the stream requests ChannelServer recorded: the last one is what plays, and its utc and lutc
 * query values tell archive from live.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.epg.EpgCache;
import app.util.FileStore;
import app.util.HttpClient;
import start.Screens;
import stub.AccountServer;
import stub.ChannelServer;
import stub.EpgServer;
import stub.StubServer;

/** The TV player's guide, catch-up and reminders, from an XMLTV file served by this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class FullscreenActivityEpgTest {

    /** Two channels the guide knows, both with a week of catch-up. */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"news1\" catchup-days=\"7\" group-title=\"News\",News One\n"
            + "https://streams.example/tv-news.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"world2\" catchup-days=\"7\" group-title=\"News\",World Two\n"
            + "https://streams.example/tv-world.m3u8\n";

    @Before
    public void user() throws Exception {
        // The shared setup is an instance method, so it is reached through a fresh
        // FullscreenActivityTest.
        new FullscreenActivityTest().servers();
        FileStore.writeFile("chListUpdate", "1");
        FileStore.writeFile("epgId", "e1");
        AccountServer.playlists.put("u1", Arrays.asList(PLAYLIST));
        // Cleared so a test sees only the guide endpoints that its own player called.
        EpgServer.requests.clear();
        // A new start of the program: nothing of an earlier guide in memory.
        EpgCache.archive = new JSONObject();
        EpgCache.multi = new JSONObject();
        // The argument to sample is an offset in seconds: 600 here gives the +10 minutes the info
        // bar shows, 20 in the reminder test makes the next programme start soon, and 600 less
        // 86400 gives the day before.
        EpgServer.publish("e1", EpgServer.sample(600));
    }

    private static Activity start() {
        Activity activity = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class));
        // Gives the player 2500 ms to settle before any key is sent.
        Screens.settle(2500);
        return activity;
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // A full press is a down and an up event, followed by 500 ms for the screen to react.
        Screens.settle(500);
    }

    /** Opens the channel list (GUIDE) and in it the guide of the current channel (BLUE). */
    private static ListView openGuide(Activity activity) {
        press(activity, KeyEvent.KEYCODE_GUIDE);
        press(activity, KeyEvent.KEYCODE_PROG_BLUE);
        return activity.findViewById(R.id.categoryList);
    }

    private static StubServer.Request lastStream() {
        // The latest request is the stream now playing; with no requests at all this throws
        // IndexOutOfBoundsException.
        return ChannelServer.streamRequests.get(ChannelServer.streamRequests.size() - 1);
    }

    private static void assertGuideAndInfoBar(Activity activity) {
        List<String> texts = Screens.texts(activity);
        // Before the guide opens, the info bar shows news1's now and next: Weather with +10
        // minutes to go, then Midday News; the texts are passed as the message so a failure prints
        // them all.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Weather", "+10", "Midday News", "Weather on news1")));
        openGuide(activity);
        texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("News One EPG", "Morning News", "Weather", "Midday News", "Sport Today")));
        // The guide holds only News One's programmes, never World Two's.
        assertFalse(texts.toString(), texts.contains("World Report"));
    }

    @Test
    public void xmltvOnTheDeviceGivesTheGuideAndNowAndNext() {
        // The launcher reads a user's XMLTV file (an EPG URL among the lists, localXml on) this way.
        HttpClient.openStream("https://epg.provider.example/e1.xml", "xml");

        assertGuideAndInfoBar(start());
        // Read from the file on the device, the guide needs no request to EpgServer.
        assertTrue(EpgServer.requests.isEmpty());
    }

    @Test
    public void epgServiceGivesTheGuideAndNowAndNextWithoutAFileOnTheDevice() {
        assertGuideAndInfoBar(start());
        // Without the file the player asks the single endpoint, then the schedule, in that order;
        // distinct keeps repeated calls out of the comparison.
        assertEquals(Arrays.asList("/common/scripts/get_epg_single.php", "/common/scripts/get_epg_schedule.php"),
                EpgServer.requests.stream().map(r -> r.path).distinct().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void startedProgrammePlaysFromItsArchiveUrlThenBackGoesLive() {
        Activity activity = start();
        ListView guide = openGuide(activity);
        // The guide opens on the programme now running; its start, in epoch seconds as a string,
        // is what the archive request must send as utc.
        String start = (String) ((Map) guide.getSelectedItem()).get("start");

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        // OK on a started programme plays its archive: the same stream path, with utc equal to the
        // start and lutc later than it.
        assertTrue(ChannelServer.streamRequests.stream().anyMatch(r -> r.path.equals("/tv-news.m3u8")
                && start.equals(r.query.get("utc")) && Long.parseLong(r.query.get("lutc")) > Long.parseLong(start)));
        // The info bar shows the programme from its start: all its 60 minutes to go, under the channel's group.
        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).containsAll(Arrays.asList("Weather", "+60",
                "News - https://streams.example/tv-news.m3u8")));
        // Playing the archive also fetches the archive guide.
        assertTrue(EpgServer.requests.stream().anyMatch(r -> r.path.endsWith("get_epg_archive.php")));
        // Back hides the panel, then leaves the archive.
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("/tv-news.m3u8", lastStream().path);
        // Live again means the plain stream path with an empty query.
        assertTrue(lastStream().query.isEmpty());
    }

    /** Presses a key (a plain press, or the n-th repeat of a held one); gives the status line of that moment. */
    private static String seek(Activity activity, int keyCode, int repeat) {
        // The arguments are downTime 0, eventTime 0, ACTION_DOWN, the key code and the repeat
        // count; a count above 0 is how a held key reaches the player.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat));
        // Read between down and up, while the status still shows the step just taken.
        String status = ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Screens.settle(500);
        return status;
    }

    private static long utc() {
        // Fails with NumberFormatException when the last request has no utc, that is, while live
        // plays.
        return Long.parseLong(lastStream().query.get("utc"));
    }

    @Test
    public void arrowsSeekTheArchiveBothWaysFastForwardEndsLiveAndRewindGoesBackFromLive() {
        Activity activity = start();
        ListView guide = openGuide(activity);
        long start = Long.parseLong((String) ((Map) guide.getSelectedItem()).get("start"));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        // 15 s on is past the 4 s the player holds: the archive from there (and a second).
        assertEquals("+00:15", seek(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        assertEquals(start + 16, utc());
        // 15 s back is within what it holds.
        assertEquals("00:00", seek(activity, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        assertEquals("+00:15", seek(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        assertEquals(start + 17, utc());
        // Held, the step grows up to three minutes until it would pass now: the live stream.
        String status = "";
        // Repeat counts 1 to 29 hold the key down; the loop stops at the first Live status and the
        // bound of 29 fails the test if Live never comes.
        for (int i = 1; i < 30 && !status.equals("Live"); i++) {
            status = seek(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, i);
        }
        assertEquals("Live", status);
        assertTrue(lastStream().query.isEmpty());

        // Back in live, rewind goes 15 s back into the archive.
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);
        seek(activity, KeyEvent.KEYCODE_MEDIA_REWIND, 0);
        // The third argument lets utc differ by one second from lutc less 15.
        assertEquals(Long.parseLong(lastStream().query.get("lutc")) - 15, utc(), 1);
    }

    @Test
    public void dayKeysPageTheGuideToTheDayBeforeAndBack() {
        String yesterday = EpgServer.sample(600 - 86400L);
        // The day before comes from a sample shifted by 86400 s; its programme elements, cut from
        // the first programme tag to the end, replace today's closing tag, and the cut brings its
        // own closing tag, so the document stays well formed.
        EpgServer.publish("e1", EpgServer.sample(600).replace("</tv>", yesterday.substring(yesterday.indexOf("<programme"))));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Local midnight today in epoch seconds; the milliseconds are not reset, and the division
        // drops them.
        long today = midnight.getTimeInMillis() / 1000L;
        Activity activity = start();
        ListView guide = openGuide(activity);
        TextView day = activity.findViewById(R.id.clockView);

        // Yellow pages back one day: the clock view shows that day as EEE MM/dd, and every listed
        // start falls from the midnight before up to today's midnight.
        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals(View.VISIBLE, day.getVisibility());
        assertEquals(DateFormat.format("EEE MM/dd", (today - 86400L) * 1000L).toString(), day.getText().toString());
        assertTrue(guide.getCount() > 0);
        for (int i = 0; i < guide.getCount(); i++) {
            long start = Long.parseLong((String) ((Map) guide.getItemAtPosition(i)).get("start"));
            assertTrue(start >= today - 86400L && start < today);
        }
        press(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(View.GONE, day.getVisibility());
        // Blue returns to today, hides the day label again and lists today's eight programmes.
        assertEquals(8, guide.getCount());
    }

    @Test
    public void startedProgrammeGoesToAnExternalPlayerWithItsArchiveUrl() {
        Activity activity = start();
        ListView guide = openGuide(activity);
        String start = (String) ((Map) guide.getSelectedItem()).get("start");

        // Play hands the archive address to another app through an ACTION_VIEW intent, with utc
        // equal to the programme start.
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertTrue(player.getDataString(), player.getDataString().startsWith("https://streams.example/tv-news.m3u8?utc=" + start + "&lutc="));
    }

    @Test
    public void reminderOnAComingProgrammeSwitchesToItsChannelWhenItStarts() throws Exception {
        Activity activity = start();
        // The guide as the provider has it when the user opens it: the next programme starts soon.
        EpgServer.publish("e1", EpgServer.sample(20));
        // The guide is opened only after the publish, so it reads the new times.
        ListView guide = openGuide(activity);
        // Down selects the coming programme; red sets the reminder, back closes the guide and
        // right moves to World Two, so the reminder has another channel to switch from.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        long start = Long.parseLong((String) ((Map) guide.getSelectedItem()).get("start"));
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("/tv-world.m3u8", lastStream().path);

        // The programme must not have started yet, or the switch would prove nothing.
        assertTrue(System.currentTimeMillis() / 1000L < start);
        // Stops at the switch: the bar that shows the channel hides a few seconds later.
        while (System.currentTimeMillis() / 1000L <= start + 1 && !lastStream().path.equals("/tv-news.m3u8")) {
            // The sleep lets wall-clock time pass, which the loop bound and the programme start
            // are measured in; idling moves only the looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        Screens.settle(300);

        assertEquals("/tv-news.m3u8", lastStream().path);
        assertTrue(Screens.texts(activity).contains("News One"));
    }

    @Test
    public void malformedXmltvLeavesNoGuideOnTheDevice() {
        // Cut to its first 400 characters, the XML is left unclosed.
        EpgServer.publish("broken", EpgServer.sample(600).substring(0, 400));

        assertNull(HttpClient.openStream("https://epg.provider.example/broken.xml", "xml"));
        // openStream gives null for it, and no epgData is left in FileStore or in the app's files
        // directory.
        assertFalse(FileStore.fileExists("epgData") || RuntimeEnvironment.getApplication().getFileStreamPath("epgData").exists());
    }
}
