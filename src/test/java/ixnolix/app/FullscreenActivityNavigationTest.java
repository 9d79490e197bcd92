/*
 * Drives the full-screen player with remote keys over four channels in two groups. The setup
 * stores the playlist for u1, turns touch mode off so views take focus from the remote, and starts
 * the player into the activity field. press sends each key as down and up and settles;
 * pressWhileEditing runs a bounded number of looper tasks instead; menu opens the tools menu and
 * walks to an item by its label. The checks read the header for the channel playing, the
 * channelList rows with group headings shown as [name], and the stream requests ChannelServer
 * recorded.
 */
package ixnolix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.FileStore;
import start.Screens;
import stub.AccountServer;
import stub.ChannelServer;

/** The TV player's navigation as a user drives it with the remote: zapping, the list, favourites, search, sort, info, menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class FullscreenActivityNavigationTest {

    /** Four channels in two groups: News (1, 2) and Sport (3, 4). */
    static final String PLAYLIST = FullscreenActivityTest.PLAYLIST
            + "#EXTINF:-1 tvg-id=\"racing4\" group-title=\"Sport\",Racing Four\n"
            + "https://streams.example/tv-racing.m3u8\n";

    /**
     * Replaced in the tests that restart the player, so the helpers always read the current
     * screen.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        new FullscreenActivityTest().servers();
        AccountServer.playlists.put("u1", Arrays.asList(PLAYLIST));
        FileStore.writeFile("chListUpdate", "1");
        // A TV has no touch screen: views take focus as the remote moves it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        activity = FullscreenActivityTest.start();
    }

    private void press(int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            Screens.settle(150);
        }
    }

    /**
     * Presses keys while the selected row pulses (favourites edit mode): the pulse never ends, so
     * the looper is run a bounded number of steps instead of until idle.
     */
    private void pressWhileEditing(int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Stops as soon as the looper is idle, so a key whose work ends early is not run
            // further.
            for (int step = 0; step < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); step++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Lets the player's delayed tasks (the typed-number commit, the marquee) run. */
    private static void waitMillis(long millis) {
        // Moves the looper clock on so delayed posts fall due, then settles 300 ms more for any
        // work they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Screens.settle(300);
    }

    private String playing() {
        // The header shows the name of the channel now playing.
        return ((TextView) activity.findViewById(R.id.headerText)).getText().toString();
    }

    private ListView list() {
        return activity.findViewById(R.id.channelList);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Map row = (Map) list().getAdapter().getItem(i);
            // A row without chName is a group heading, written as its gr value in brackets so
            // search results show their groups.
            names.add((String) (row.get("chName") != null ? row.get("chName") : "[" + row.get("gr") + "]"));
        }
        return names;
    }

    private String selectedRow() {
        return (String) ((Map) list().getSelectedItem()).get("chName");
    }

    /** Opens the tools menu on the selected channel and picks the item whose label starts so. */
    private void menu(String label) {
        // BUTTON_A opens the tools menu on the selected channel.
        press(KeyEvent.KEYCODE_BUTTON_A);
        ListView menu = activity.findViewById(R.id.categoryList2);
        int target = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            // No break: when several labels start alike, the last one wins.
            if (menu.getAdapter().getItem(i).toString().startsWith(label)) target = i;
        }
        assertTrue(label + " not in the menu", target >= 0);
        while (menu.getSelectedItemPosition() != target) {
            // Steps one row per press from the current selection toward the target.
            press(menu.getSelectedItemPosition() < target ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Screens.settle(300);
    }

    @Test
    public void channelKeysAndTypedNumbersZap() {
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("World Two", playing());
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("News One", playing());

        // Digits add up to one number, shown until it is taken 1.5 s after the last one.
        press(KeyEvent.KEYCODE_1);
        assertEquals("1", ((TextView) activity.findViewById(R.id.hintText)).getText().toString());
        press(KeyEvent.KEYCODE_3);
        assertEquals("13", ((TextView) activity.findViewById(R.id.hintText)).getText().toString());
        assertEquals("News One", playing());
        // 1600 ms is just past the 1.5 s after the last digit.
        waitMillis(1600);
        // No channel 13: the number goes to the last channel.
        assertEquals("Racing Four", playing());

        ChannelServer.streamRequests.clear();
        // 3 then OK takes the number at once, without waiting for the delay.
        press(KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Sport Three", playing());
        Screens.settle(1500);
        // The first request after the clear is the stream of the new channel.
        assertTrue(ChannelServer.streamRequests.get(0).path.endsWith("/tv-sport.m3u8"));
    }

    @Test
    public void zappingPastEitherEndGoesRoundToTheOtherEnd() {
        ChannelServer.streamRequests.clear();
        // Down from channel 1 goes round to the last, channel 4.
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("Racing Four", playing());
        Screens.settle(1500);
        assertTrue(ChannelServer.streamRequests.get(0).path.endsWith("/tv-racing.m3u8"));

        ChannelServer.streamRequests.clear();
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("News One", playing());
        Screens.settle(1500);
        assertTrue(ChannelServer.streamRequests.get(0).path.endsWith("/tv-news.m3u8"));
    }

    @Test
    public void lastChannelKeyAndRecentChannelsMenu() {
        press(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("Sport Three", playing());
        press(KeyEvent.KEYCODE_LAST_CHANNEL);
        // Two ups from News One reached Sport Three; the last-channel key returns to the one
        // watched before it, World Two.
        assertEquals("World Two", playing());

        // Down lists the channels watched before, the latest first; OK plays one.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        ListView recent = activity.findViewById(R.id.bottomList);
        assertEquals(View.VISIBLE, recent.getVisibility());
        // Entries map to channel names; index 0 is the latest watched before the one now playing.
        assertEquals("Sport Three", ((Map.Entry) recent.getAdapter().getItem(0)).getValue());
        assertEquals("News One", ((Map.Entry) recent.getAdapter().getItem(1)).getValue());
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("News One", playing());
        assertEquals(View.GONE, recent.getVisibility());
        // Left alone, the menu closes by itself 3 s after it opens.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, recent.getVisibility());
        waitMillis(3000);
        assertEquals(View.GONE, recent.getVisibility());
    }

    @Test
    public void channelListWrapsPagesGroupsAndPlaysTheChosenChannel() {
        // Up to World Two, then OK opens the list with the playing channel selected.
        press(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channelsLayout).getVisibility());
        assertEquals(Arrays.asList("News One", "World Two", "Sport Three", "Racing Four"), rows());
        assertEquals("World Two", selectedRow());

        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        // Two ups from World Two pass News One and go round to Racing Four; down then wraps back
        // to News One.
        assertEquals("Racing Four", selectedRow());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("News One", selectedRow());

        // Left and right page by the rows on screen; left on the first row opens the search.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // All four rows fit on one page, so right jumps to the last row and left back to the
        // first.
        assertEquals("Racing Four", selectedRow());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("News One", selectedRow());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.findViewById(R.id.searchField).isFocused());
        press(KeyEvent.KEYCODE_BACK);

        // The page keys switch groups, wrapping past the last.
        press(KeyEvent.KEYCODE_PAGE_DOWN);
        // From All channels the page keys go through the groups only: down gives News, two more
        // give Sport and News again, and up from News goes round to Sport.
        assertEquals("News", ((TextView) activity.findViewById(R.id.categoryName)).getText().toString());
        assertEquals(Arrays.asList("News One", "World Two"), rows());
        press(KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(Arrays.asList("News One", "World Two"), rows());
        press(KeyEvent.KEYCODE_PAGE_UP);
        assertEquals("Sport", ((TextView) activity.findViewById(R.id.categoryName)).getText().toString());

        // Down from Sport's first row selects Racing Four; OK plays it and closes the list.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, activity.findViewById(R.id.channelsLayout).getVisibility());
        assertEquals("Racing Four", playing());
    }

    @Test
    public void groupsMenuListsTheGroupsAndShowsTheOneChosen() {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        menu("Groups");
        ListView groups = activity.findViewById(R.id.categoryList);
        assertEquals(View.VISIBLE, groups.getVisibility());
        // The groups list shows each group with its count, two channels each.
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("News", "Sport", "2 Channels")));

        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, groups.getVisibility());
        // Down from News selects Sport, and choosing it leaves only Sport's rows.
        assertEquals(Arrays.asList("Sport Three", "Racing Four"), rows());

        menu("All channels");
        // All channels brings back all four rows.
        assertEquals(4, rows().size());
    }

    @Test
    public void favouritesAreAddedMovedRemovedAndKept() {
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_PROG_RED);
        menu("Add Favourite");
        // OK opens the list on News One and two downs select Sport Three; after the red key and
        // Add Favourite, Sport Three and Racing Four are stored in favList in that order.
        assertTrue(FileStore.readFile("favList"), FileStore.readFile("favList").matches(".*Sport Three.*Racing Four.*"));

        // The Favourites group follows the others.
        press(KeyEvent.KEYCODE_PAGE_UP);
        // Page up from the current group goes round to Favourites, the last group.
        assertEquals("Favourites", ((TextView) activity.findViewById(R.id.categoryName)).getText().toString());
        assertEquals(Arrays.asList("Sport Three", "Racing Four"), rows());

        // Edit mode: OK picks the first up, Down carries it down, the red key ends and saves.
        pressWhileEditing(KeyEvent.KEYCODE_PROG_RED);
        assertEquals("Remove", ((TextView) activity.findViewById(R.id.favButton)).getText().toString());
        pressWhileEditing(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_PROG_RED);
        assertEquals(Arrays.asList("Racing Four", "Sport Three"), rows());
        assertTrue(FileStore.readFile("favList"), FileStore.readFile("favList").matches(".*Racing Four.*Sport Three.*"));

        // The carried row, Sport Three, is still selected, so it is the one removed.
        menu("Remove Favourite");
        assertEquals(Arrays.asList("Racing Four"), rows());

        // A new start reads them back as the last group.
        activity.finish();
        // The old screen is finished before a new one starts, so the favourites come back from
        // favList.
        activity = FullscreenActivityTest.start();
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals("Favourites", ((TextView) activity.findViewById(R.id.categoryName)).getText().toString());
        assertEquals(Arrays.asList("Racing Four"), rows());
    }

    @Test
    public void searchFindsChannelsByNameUnderTheirGroup() {
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_S);
        EditText field = activity.findViewById(R.id.searchField);
        assertTrue(field.isFocused());
        // o matches all four names, and the results come under their group headings.
        search(field, "o");
        assertEquals(Arrays.asList("[News]", "News One", "World Two", "[Sport]", "Sport Three", "Racing Four"), rows());
        search(field, "sport");
        // The match ignores case and looks only at names: sport finds Sport Three but not Racing
        // Four, whose group is Sport.
        assertEquals(Arrays.asList("[Sport]", "Sport Three"), rows());

        search(field, "cartoons");
        // No match hides the list and shows the empty message; an empty search then gives all four
        // rows back.
        assertEquals(View.GONE, list().getVisibility());
        assertTrue(Screens.texts(activity).contains("No channels found"));
        search(field, "");
        assertEquals(4, rows().size());

        press(KeyEvent.KEYCODE_BACK);
        // Back ends the search, hides the field and returns to All channels.
        assertEquals(View.GONE, field.getVisibility());
        assertEquals("All channels", ((TextView) activity.findViewById(R.id.categoryName)).getText().toString());
    }

    private void search(EditText field, String text) {
        field.setText(text);
        // IME_ACTION_SEARCH submits the text as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(300);
    }

    @Test
    public void sortOrdersTheListAndItsLabelNamesTheNextSort() {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        menu("Sort");
        assertEquals(Arrays.asList("News One", "Racing Four", "Sport Three", "World Two"), rows());
        // The first sort gives A-Z and its label then names the next sort, Z-A; the tools menu
        // shows the same as Sort Z-A.
        assertEquals("Z-A", ((TextView) activity.findViewById(R.id.settingsValue)).getText().toString());
        press(KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(Screens.texts(activity).contains("Sort Z-A"));
        press(KeyEvent.KEYCODE_BACK);
        menu("Sort");
        assertEquals(Arrays.asList("World Two", "Sport Three", "Racing Four", "News One"), rows());
        menu("Sort");
        // A third sort returns to playlist order, and the label to A-Z.
        assertEquals(Arrays.asList("News One", "World Two", "Sport Three", "Racing Four"), rows());
        assertEquals("A-Z", ((TextView) activity.findViewById(R.id.settingsValue)).getText().toString());

        // A channel chosen in the sorted list is the one played.
        menu("Sort");
        // In A-Z order the row below News One is Racing Four, so Down and OK play it: the sorted
        // row decides, not the playlist position.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Racing Four", playing());
    }

    @Test
    public void infoBarAndInfoPanelShowTheProgrammesNowAndNext() {
        long now = System.currentTimeMillis() / 1000;
        // Guide rows for world2 in epoch seconds: World Report from 600 s ago to 600 s on, then
        // Weather from 600 s to 1800 s on.
        FileStore.writeFile("epgData", "[{\"channel\":\"world2\",\"start\":\"" + (now - 600) + "\",\"stop\":\"" + (now + 600)
                + "\",\"title\":\"World Report\",\"desc\":\"Headlines\"},{\"channel\":\"world2\",\"start\":\"" + (now + 600)
                + "\",\"stop\":\"" + (now + 1800) + "\",\"title\":\"Weather\",\"desc\":\"\"}]");
        activity.finish();
        // Restarted so the player reads the new epgData.
        activity = FullscreenActivityTest.start();

        // Up moves to World Two, the channel of those rows.
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).contains("World Report"));

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        menu("Info");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aboutSection).getVisibility());
        assertEquals("World Report", ((TextView) activity.findViewById(R.id.channelNameView)).getText().toString());
        assertEquals("Weather", ((TextView) activity.findViewById(R.id.nextEpgTitle)).getText().toString());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.aboutSection).getVisibility());

        // A channel with no guide leaves no programme of the one before in the bar.
        press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_CHANNEL_DOWN);
        // Back closes the list and down returns to News One, which has no guide rows.
        assertEquals("News One", playing());
        assertTrue(Screens.texts(activity).toString(), !Screens.texts(activity).contains("World Report"));
    }

    @Test
    public void toolsMenuOpensOnTheListAndBackTwiceLeavesThePlayer() {
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_A);
        // The tools menu lists its seven items.
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("Search", "Info", "Add Favourite", "EPG", "Sort", "All channels", "Groups")));
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.aboutContainer).getVisibility());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.channelsLayout).getVisibility());

        press(KeyEvent.KEYCODE_BACK);
        // Back on the bare player asks to confirm the exit instead of closing; a second back
        // finishes the screen.
        assertTrue(Screens.texts(activity).contains(activity.getString(R.string.confirm_exit)));
        assertTrue(!activity.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
