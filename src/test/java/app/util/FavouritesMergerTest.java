/*
 * Checks FavouritesMerger.mergeFavourites on lists shaped like the channel data. Element 0 holds
 * the group list or null, and each later element is one channel's map of string fields. Favourites
 * are appended after the channels and get a group of their own.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesMergerTest {

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new HashMap<>();
        // The arguments are read as key, value pairs.
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    @Test
    public void favouritesBecomeALastGroupAfterTheChannels() {
        List<Object> groups = new ArrayList<>();
        groups.add(map("name", "News", "pos", "0"));
        List<Object> channels = new ArrayList<>();
        channels.add(groups);
        channels.add(map("chName", "One"));
        channels.add(map("chName", "Two"));
        Map<String, String> favourite = map("chName", "Two");
        List<Object> favourites = new ArrayList<>();
        favourites.add(favourite);

        List merged = FavouritesMerger.mergeFavourites(channels, favourites);

        // The groups list, the two channels and the one favourite appended after them.
        assertEquals(4, merged.size());
        Map favouritesGroup = (Map) groups.get(1);
        assertEquals("Favourites", favouritesGroup.get("name"));
        assertEquals("2", favouritesGroup.get("pos"));
        // The same map object is appended and given its fields in place, not copied. It gets pos
        // "3", its index in the merged list, and favPos "1".
        assertSame(favourite, merged.get(3));
        assertEquals("3", favourite.get("pos"));
        assertEquals("1", favourite.get("favPos"));
    }

    @Test
    public void aListWithoutGroupsGetsChannelsAndFavourites() {
        List<Object> channels = new ArrayList<>();
        channels.add(null);
        channels.add(map("chName", "One"));
        List<Object> favourites = new ArrayList<>();
        favourites.add(map("chName", "One"));

        FavouritesMerger.mergeFavourites(channels, favourites);

        // The null group slot is replaced by a list with a Channels group first and then
        // Favourites.
        List groups = (List) channels.get(0);
        assertEquals("Channels", ((Map) groups.get(0)).get("name"));
        assertEquals("Favourites", ((Map) groups.get(1)).get("name"));
    }

    @Test
    public void noFavouritesLeavesTheListAsItIs() {
        List<Object> channels = new ArrayList<>();
        channels.add(null);
        // With no favourites the same list comes back and the null slot stays.
        assertSame(channels, FavouritesMerger.mergeFavourites(channels, new ArrayList<>()));
        assertEquals(null, channels.get(0));
    }
}
