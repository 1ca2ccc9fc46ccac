// Stand-in for Google Analytics' entry point (com.google.android.gms.analytics.GoogleAnalytics,
// play-services-analytics-impl), which Maven Central does not serve: one instance per process that
// hands out trackers by tracking id or by a tracker configuration XML, all with this install's
// client id.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.UUID;

public class GoogleAnalytics {
    private static final String TAG = "GAv4";
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        tracker.set("&cid", clientId());
        return tracker;
    }

    /** A tracker for the ga_trackingId that the XML resource configResId names. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read the tracker configuration", e);
        }
        return newTracker(trackingId);
    }

    /** A random id, made once per install and kept, as GA's client id is. */
    private synchronized String clientId() {
        SharedPreferences preferences = context.getSharedPreferences("gaClientId", Context.MODE_PRIVATE);
        String clientId = preferences.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString("cid", clientId).apply();
        }
        return clientId;
    }
}
