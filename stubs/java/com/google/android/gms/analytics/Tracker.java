/*
 * Stand-in for a Google Analytics tracker: it reads its tracking id from the tracker xml and
 * records the hits it is given.
 */
package com.google.android.gms.analytics;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public String trackingId;
    public String screenName;
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(XmlPullParser config) {
        try {
            for (int event = config.getEventType(); event != XmlPullParser.END_DOCUMENT; event = config.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(config.getAttributeValue(null, "name"))) {
                    trackingId = config.nextText();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable tracker configuration", e);
        }
    }

    /**
     * Not copied into later hits here; Google Analytics adds the screen name to each hit sent
     * after.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
