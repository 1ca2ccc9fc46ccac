// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker), which Maven
// Central does not serve: instead of sending a hit to the collector it logs the hit it would send,
// with the tracking id, and keeps the hits it was given.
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
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("&tid", trackingId);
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
