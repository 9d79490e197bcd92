/*
 * Holds an immutable pair of a display name and a key for one list row; both are set once in the
 * constructor and only read afterwards.
 */
package app.util;

/**
 * One row of a track or settings list: the text shown and the key that identifies it
 * (for tracks "type-type-group-track", e.g. "1-1-0-2"; "section" for a header row).
 */
public class ChannelItem {

    private final String name;
    private final String key;

    public ChannelItem(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
