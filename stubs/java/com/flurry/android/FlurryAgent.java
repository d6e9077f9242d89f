/*
 * Stand-in for the Flurry analytics SDK (an analytics service, not served by any registry): it
 * sends nothing and records what the app reports.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    public static String apiKey;
    public static final List<String> events = new ArrayList<>();
    public static int pageViews;

    public static void init(Context context, String key) {
        apiKey = key;
    }

    /**
     * Only the name is kept; Flurry also records eventParams and timing.
     */
    public static void logEvent(String eventName, Map<String, String> eventParams, boolean timed) {
        events.add(eventName);
    }

    public static void onPageView() {
        pageViews++;
    }
}
