/*
 * A singleton wrapper around a Google Analytics tracker that records screen views. setTrackId must
 * run first: it creates the tracker with Utility.context and initializes GoogleAnalytics if
 * needed. logScreenSegue always writes a log line but sends a screen-view hit only for a non-null
 * name.
 */
package dk.dortenix.autoapps.UtilityGroup;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();
    public static AnalyticsManager sharedManager() {
        return instance;
    }

    public void setTrackId(String trackId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(Utility.context);
        if (!analytics.isInitialized()) {
            analytics.initialize();
        }
        mTracker = analytics.newTracker(trackId);
    }

    public void logScreenSegue(String screenName) {
        Log.i("autoapp_log", "Screen " + screenName);
        if (screenName != null) {
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private Tracker mTracker;
}
