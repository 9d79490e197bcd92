/*
 * Saves and restores the phone player's data through FileStore as JSON text, one key per kind of
 * data. Every reader treats a missing value as empty: no URLs, no favourites, no cache (null) or
 * an empty last channel. saveCache and loadCache must agree on the channel field names, because
 * each channel is written as an object with those keys.
 */
package mobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;
import ixnolix.app.common.Channel;

/**
 * What the phone player keeps between starts, as FileStore keys: the playlist URLs
 * (mobilePlaylists), the channels of the last load (mobileCache), the favourite channel URLs
 * (mobileFavorites) and the last played channel (mobileLastChannel). Lists are stored as
 * one-line JSON.
 */
public class MobileStorage {

    /** The channels of the last successful load and the playlists they came from. */
    public static class CachedPlaylists {
        public List<String> playlistUrls;
        public List<Channel> channels;
    }

    /**
     * The context is not used; all storage goes through FileStore.
     */
    public MobileStorage(Context context) {
    }

    public void savePlaylistUrls(List<String> urls) {
        FileStore.writeFile("mobilePlaylists", new JSONArray(urls).toString());
    }

    public List<String> getPlaylistUrls() {
        // strings turns a null array into an empty list, so this never returns null.
        return strings(HttpClient.parseArray(FileStore.readFile("mobilePlaylists")));
    }

    public boolean hasPlaylistUrls() {
        return !getPlaylistUrls().isEmpty();
    }

    /**
     * Overwrites the whole cache each time. The URLs and channels are stored together so that they
     * always describe the same load.
     */
    public void saveCache(List<String> playlistUrls, List<Channel> channels) {
        try {
            JSONArray list = new JSONArray();
            for (Channel channel : channels) {
                // org.json drops a key whose value is null, so a null field is absent from the
                // file, and loadCache's optString(..., null) restores it as null.
                list.put(new JSONObject().put("name", channel.name).put("number", channel.number)
                        .put("group", channel.group).put("url", channel.url).put("userAgent", channel.userAgent)
                        .put("referer", channel.referer).put("origin", channel.origin).put("parentPin", channel.parentPin));
            }
            FileStore.writeFile("mobileCache", new JSONObject().put("urls", new JSONArray(playlistUrls)).put("channels", list).toString());
        } catch (JSONException ex) {
            // On failure nothing is written and the previous cache stays.
            ErrorLog.logException(ex);
        }
    }

    /** The cached playlists, or null when there are none. */
    public CachedPlaylists loadCache() {
        JSONObject cache = HttpClient.parseJson(FileStore.readFile("mobileCache"));
        if (cache == null) return null;
        CachedPlaylists cached = new CachedPlaylists();
        // A missing urls array gives an empty list rather than null.
        cached.playlistUrls = strings(cache.optJSONArray("urls"));
        cached.channels = new ArrayList<>();
        JSONArray list = cache.optJSONArray("channels");
        // A cache without a channels array loads as zero channels.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Channel channel = new Channel();
            channel.name = item.optString("name", null);
            channel.number = item.optString("number", null);
            channel.group = item.optString("group", null);
            channel.url = item.optString("url", null);
            channel.userAgent = item.optString("userAgent", null);
            channel.referer = item.optString("referer", null);
            channel.origin = item.optString("origin", null);
            channel.parentPin = item.optString("parentPin", null);
            cached.channels.add(channel);
        }
        return cached;
    }

    public Set<String> getFavorites() {
        // The LinkedHashSet keeps the stored order and drops repeated URLs.
        return new LinkedHashSet<>(strings(HttpClient.parseArray(FileStore.readFile("mobileFavorites"))));
    }

    public void saveFavorites(Set<String> urls) {
        FileStore.writeFile("mobileFavorites", new JSONArray(urls).toString());
    }

    public void saveLastChannel(int index, String url, String name) {
        try {
            FileStore.writeFile("mobileLastChannel", new JSONObject().put("index", index).put("url", url).put("name", name).toString());
        } catch (JSONException ex) {
            ErrorLog.logException(ex);
        }
    }

    public String getLastChannelUrl() {
        // optString gives an empty string when nothing is stored.
        return lastChannel().optString("url");
    }

    public String getLastChannelName() {
        return lastChannel().optString("name");
    }

    public int getLastChannelIndex() {
        // Returns -1 when no channel has been saved.
        return lastChannel().optInt("index", -1);
    }

    private JSONObject lastChannel() {
        JSONObject last = HttpClient.parseJson(FileStore.readFile("mobileLastChannel"));
        // A null from parseJson becomes an empty object, so the getters fall back to their
        // defaults.
        return last != null ? last : new JSONObject();
    }

    private static List<String> strings(JSONArray array) {
        List<String> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) items.add(array.optString(i));
        return items;
    }
}
