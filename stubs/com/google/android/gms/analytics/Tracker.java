// A plain stand-in for Google Analytics v4's tracker, whose service is shut down: it logs the
// screen name of each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit.get("type") + ": " + screenName);
    }
}
