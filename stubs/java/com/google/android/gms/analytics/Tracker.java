// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): keeps the values set on it
// (the screen name as "&cd") and records every hit sent, merged with those values, instead of sending it.
// getScreenName, getSentHits and getLastHit are stand-in-only accessors for tests.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    static final String SCREEN_NAME = "&cd";
    static final String TRACKING_ID = "&tid";

    private final Map<String, String> values = new HashMap<String, String>();
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        if (trackingId != null) {
            values.put(TRACKING_ID, trackingId);
        }
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    /** The screen every later hit belongs to. */
    public void setScreenName(String screenName) {
        set(SCREEN_NAME, screenName);
    }

    /** Records the hit (e.g. from HitBuilders.ScreenViewBuilder), with the tracker's values under it. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(values);
        hit.putAll(params);
        sentHits.add(Collections.unmodifiableMap(hit));
    }

    /** Stand-in only. */
    public synchronized String getScreenName() {
        return values.get(SCREEN_NAME);
    }

    /** Stand-in only: the tracking id of the configuration, or null. */
    public synchronized String getTrackingId() {
        return values.get(TRACKING_ID);
    }

    /** Stand-in only: every hit sent, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sentHits));
    }

    /** Stand-in only: the last hit sent, or null. */
    public synchronized Map<String, String> getLastHit() {
        return sentHits.isEmpty() ? null : sentHits.get(sentHits.size() - 1);
    }
}
