/*
 * Robolectric tests that start FullscreenActivity on a landscape D-pad screen after writing the
 * stored files a passed licence check leaves, then check the texts shown and the stream requests
 * that reach the stub channel server. Before each test, servers() restores the activity's mutable
 * static fields, starts the stub servers, clears recorded stream requests and the user's uploaded
 * lists, and writes the user files. Each test then adds its own files or server list, calls
 * start(), and reads the result through Screens.texts and streamRequest. FullscreenActivityWebTest
 * reuses PLAYLIST, servers(), start() and streamRequest.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.FileStore;
import start.Screens;
import stub.AccountServer;
import stub.ChannelServer;
import stub.StubServer;

/** The TV player started as the launcher starts it after a passed licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class FullscreenActivityTest {

    /** A new user's playlist: three channels in two groups, the third with its own headers. */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"news1\" group-title=\"News\",News One\n"
            + "https://streams.example/tv-news.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"world2\" group-title=\"News\",World Two\n"
            + "https://streams.example/tv-world.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"sport3\" group-title=\"Sport\",Sport Three\n"
            + "#EXTVLCOPT:http-user-agent=SportBox/1.0\n"
            + "#EXTVLCOPT:http-referrer=https://sport.example/\n"
            + "https://streams.example/tv-sport.m3u8\n";

    /**
     * Maps each non-final static field of FullscreenActivity to the value it held at the first
     * resetStatics call; it stays null until then and is shared by every test in the JVM.
     */
    private static Map<Field, Object> freshStatics;

    /** A new start of the program: the player's static fields as a fresh process has them. */
    private static void resetStatics() throws IllegalAccessException {
        // The first call takes the snapshot; every later call writes those values back, so a test
        // never sees statics left by an earlier test.
        boolean first = freshStatics == null;
        if (first) freshStatics = new HashMap<>();
        for (Field field : FullscreenActivity.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static final fields are skipped: they cannot be written through reflection and keep
            // the same value anyway.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
            // Private fields can only be read and written after this call.
            field.setAccessible(true);
            if (first) freshStatics.put(field, field.get(null));
            else field.set(null, freshStatics.get(field));
        }
    }

    @Before
    public void servers() throws IllegalAccessException {
        // Statics are restored before anything starts, so the activity begins as in a new process.
        resetStatics();
        Screens.startServers();
        // Clearing the requests here lets streamRequest and isEmpty see only this test's traffic;
        // removing u1's list means a test that puts none gets no list from the server.
        ChannelServer.streamRequests.clear();
        AccountServer.playlists.remove("u1");
        // What a passed check leaves: the user, its secret and its private list.
        FileStore.writeFile("myUzer", "u1");
        FileStore.writeFile("secret", "s1");
        FileStore.writeFile("privateList", "1");
    }

    /**
     * The 2500 ms settle gives the list download and the stream request time to finish before the
     * test reads the screen.
     */
    static Activity start() {
        Activity activity = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class));
        Screens.settle(2500);
        return activity;
    }

    /**
     * Returns the first recorded request whose path ends with the name; otherwise it throws, so a
     * bare call is itself the assertion that the stream was requested.
     */
    static StubServer.Request streamRequest(String name) {
        for (StubServer.Request request : ChannelServer.streamRequests) {
            if (request.path.endsWith(name)) return request;
        }
        throw new AssertionError("no request for " + name + " in " + ChannelServer.streamRequests.size());
    }

    @Test
    public void listToUpdateIsDownloadedAndItsFirstChannelPlays() {
        // The chListUpdate flag makes the player download u1's list instead of reading a cache.
        FileStore.writeFile("chListUpdate", "1");
        AccountServer.playlists.put("u1", Arrays.asList(PLAYLIST));

        Activity activity = start();

        List<String> texts = Screens.texts(activity);
        // "1" is the channel number; the last text joins the group and the stream URL with " - ".
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1", "News One", "News - https://streams.example/tv-news.m3u8")));
        streamRequest("/tv-news.m3u8");
        // After the download the list is cached in chData and the update flag is removed, so the
        // next start reads the cache.
        assertTrue(FileStore.fileExists("chData"));
        assertFalse(FileStore.fileExists("chListUpdate"));
    }

    @Test
    public void cachedListIsReadWithFavouritesAndTheSavedChannelPlaysWithItsHeaders() {
        // A list downloaded before; the server has none now. The saved channel 4 is the
        // favourite that the merge appends after the three channels.
        String sport = "{\"chName\":\"Sport Three\",\"chNr\":\"sport3\",\"chUrl\":\"https://streams.example/tv-sport.m3u8\","
                + "\"gr\":\"Sport\",\"agent\":\"SportBox/1.0\",\"referer\":\"https://sport.example/\"";
        // The cache is one JSON array: first an array of groups, then one object per channel with
        // its pos from 1 to 3; only the sport object has agent and referer.
        FileStore.writeFile("chData", "[[{\"name\":\"News\",\"pos\":\"0\"},{\"name\":\"Sport\",\"pos\":\"2\"}],"
                + "{\"chName\":\"News One\",\"chNr\":\"news1\",\"chUrl\":\"https://streams.example/tv-news.m3u8\",\"gr\":\"News\",\"pos\":\"1\"},"
                + "{\"chName\":\"World Two\",\"chNr\":\"world2\",\"chUrl\":\"https://streams.example/tv-world.m3u8\",\"gr\":\"News\",\"pos\":\"2\"},"
                + sport + ",\"pos\":\"3\"}]");
        FileStore.writeFile("favList", "[" + sport + "}]");
        // The saved channel 4 only exists after the favourites merge, so reaching it shows that
        // favList was read.
        FileStore.writeFile("currentChannel", "4");

        Activity activity = start();

        List<String> texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1", "Sport Three")));
        // The favourite marker is visible because the playing channel came from favList.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoriteLayout).getVisibility());
        StubServer.Request request = streamRequest("/tv-sport.m3u8");
        // The cached agent and referer fields reach the server as the user-agent and referer
        // headers.
        assertEquals("SportBox/1.0", request.headers.get("user-agent"));
        assertEquals("https://sport.example/", request.headers.get("referer"));
    }

    @Test
    public void listWithoutChannelsShowsThePlaylistError() {
        FileStore.writeFile("chListUpdate", "1");
        // A list with only the #EXTM3U header and no channels.
        AccountServer.playlists.put("u1", Arrays.asList("#EXTM3U\n"));

        Activity activity = start();

        List<String> texts = Screens.texts(activity);
        // The channel number "1" is still shown next to the playlist error.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1", "Check your playlist!")));
    }

    @Test
    public void missingListOpensTheNoListScreen() {
        // The flag asks for a download, but setup removed u1's list, so the server has nothing to
        // return.
        FileStore.writeFile("chListUpdate", "1");

        Activity activity = start();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("nolist", false));
        // The player hands over to NoListActivity with nolist=true and closes itself, before any
        // stream is requested.
        assertTrue(activity.isFinishing());
        assertTrue(ChannelServer.streamRequests.isEmpty());
    }
}
