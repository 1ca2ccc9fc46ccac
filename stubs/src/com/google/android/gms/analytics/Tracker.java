// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker), which Maven
// Central does not serve: instead of sending a hit to the collector it logs the hit it would send,
// with the tracking id and the tracker's own parameters (client id, screen name), and keeps the
// hits it was given.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    private final String trackingId;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void set(String key, String value) {
        if (key != null) params.put(key, value);
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("&tid", trackingId);
        synchronized (this) {
            hit.putAll(this.params);
        }
        if (advertisingIdCollection) hit.put("&ate", "1");
        if (params != null) hit.putAll(params);
        synchronized (sentHits) {
            sentHits.add(Collections.unmodifiableMap(hit));
        }
        Log.d(TAG, "would send hit: " + hit);
    }

    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
