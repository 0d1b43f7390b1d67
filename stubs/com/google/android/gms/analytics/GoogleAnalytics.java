// A plain stand-in for Google Analytics v4, whose service is shut down: its trackers log what
// they are sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean initialized;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        initialized = true;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
