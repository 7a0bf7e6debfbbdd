/*
 * Stand-in for Google Analytics v4 (play-services-analytics), which is not served here: the
 * analytics service is not rebuilt. Trackers write their hits to the Android log instead of
 * sending them; in dry run they only build them.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private final Logger logger = new Logger();

    private boolean dryRun;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    boolean isDryRun() {
        return dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * A tracker for the property named by the string ga_trackingId of the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            logger.log(Logger.LogLevel.ERROR, "Cannot read tracker configuration: " + e);
        }
        return new Tracker(this, trackingId);
    }
}
