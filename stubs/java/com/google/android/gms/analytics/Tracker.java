package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for Google Analytics' tracker: the screen name and each hit go to the log. */
public final class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // This only logs the hit; the library's tracker sends it to Google Analytics.
        Log.i("Analytics", trackingId + " " + screenName + " " + hit);
    }
}
