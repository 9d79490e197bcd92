package app.util;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Merges a list of favourite channels into the main channel list.
 *
 * Element 0 of the channel list holds the group list. A "Favourites" group is
 * appended to it; when element 0 is null, a new group list is created holding
 * a "Channels" group and the "Favourites" group. The favourites are then
 * appended to the end of the channel list.
 */
public abstract class FavouritesMerger {

    @SuppressWarnings("unchecked")
    public static List mergeFavourites(List channelList, List favourites) {
        // An empty favourites list returns the input unchanged, even when element 0 is null.
        if (favourites.isEmpty()) {
            return channelList;
        }

        Map groupMap = new ArrayMap();

        // Precondition: channelList must not be empty, because element 0 is read here.
        if (channelList.get(0) != null) {
            // First element is already a group list - append to it
            List groupList = (List) channelList.get(0);
            groupMap.put("name", "Favourites");
            // This is size-1 before any favourites are appended, which equals the number of
            // channel entries after element 0. For a group list plus 5 channels it is "5".
            groupMap.put("pos", String.valueOf(channelList.size() - 1));
            groupMap.put("new", "true");
            int insertPos = groupList.size();
            groupList.add(insertPos, groupMap);
            channelList.set(0, groupList);
        } else {
            // First element is null (no group list) - create a new group list
            List groupList = new ArrayList();
            // Default "Channels" group at position 0
            Map defaultGroup = new ArrayMap();
            defaultGroup.put("name", "Channels");
            defaultGroup.put("pos", "0");
            groupMap.put("name", "Favourites");
            groupMap.put("pos", String.valueOf(channelList.size() - 1));
            groupMap.put("new", "true");
            groupList.add(0, defaultGroup);
            groupList.add(1, groupMap);
            channelList.set(0, groupList);
        }

        // Append each favourite channel to the end of the main list
        for (int i = 0; i < favourites.size(); i++) {
            Map favourite = (Map) favourites.get(i);
            // pos is the index the favourite will occupy, and favPos is 1-based. The favourite
            // maps are modified in place, so callers see these keys on their own objects.
            favourite.put("pos", String.valueOf(channelList.size()));
            favourite.put("favPos", String.valueOf(i + 1));
            channelList.add(channelList.size(), favourite);
        }
        return channelList;
    }
}
