/*
 * A plain holder for one playlist channel's fields, filled by the parser or the cache and read by
 * the list and the player.
 */
package ixnolix.app.common;

/**
 * One channel of an M3U playlist as the phone player shows and plays it. Empty header fields
 * mean the player's defaults; an empty parentPin means the channel is not locked.
 */
public class Channel {

    public String name;
    public String number;
    public String group;
    public String url;
    public String userAgent;
    public String referer;
    public String origin;
    public String parentPin;
}
