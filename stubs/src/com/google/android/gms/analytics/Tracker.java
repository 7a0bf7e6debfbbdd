/*
 * Stand-in for Google Analytics v4's Tracker: each hit, with the tracking id and the current
 * screen name, is written to the Android log through the analytics Logger unless in dry run.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;

    private final String trackingId;

    private String screenName;

    private boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fullHit = new HashMap<String, String>(hit);
        fullHit.put("tid", trackingId);
        fullHit.put("cd", screenName);
        fullHit.put("adid", String.valueOf(advertisingIdCollection));
        if (!analytics.isDryRun()) {
            analytics.getLogger().log(Logger.LogLevel.INFO, "hit " + fullHit);
        }
    }
}
