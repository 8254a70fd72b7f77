// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics): there is no analytics
// service here. It makes Trackers that keep every hit they are sent (nothing leaves the device); a
// tracker's id is read from the ga_trackingId string of its XML configuration resource when there is one.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Tracker> trackers = new ArrayList<Tracker>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // One instance per application (a test host may start a new Application in the same process).
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /** A tracker configured by an XML resource (e.g. R.xml.global_tracker). */
    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker(readTrackingId(configResId));
        trackers.add(tracker);
        return tracker;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** Stand-in only: the trackers made so far. */
    public synchronized List<Tracker> getTrackers() {
        return Collections.unmodifiableList(new ArrayList<Tracker>(trackers));
    }

    private String readTrackingId(int configResId) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(configResId);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (Resources.NotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }
}
