/*
 * Sends Google Analytics screen views and events through the application's default tracker, which
 * the constructor fetches once and every later call reuses. A screen name is logged, then set on
 * the tracker before the screen-view hit is built and sent.
 */
package com.galvetra.radioclassique.phone;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTrackerUtils {

    Tracker mTracker;

    /**
     * The Activity's Application must be an AnalyticsApplication, or the cast throws
     * ClassCastException.
     */
    public AnalyticsTrackerUtils (Activity act)
    {
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) act.getApplication();
        mTracker = application.getDefaultTracker();
    }

    public void printAnalyticsScreenName(String screenName) {
        Log.i(screenName, "Setting screen name: " + screenName);
        // The screen name stays on the shared tracker with an "Image~" prefix, so later hits also
        // carry it.
        mTracker.setScreenName("Image~" + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Every event goes in category "Action".
     */
    public void printAnalyticsActionEvent(String action)
    {
        // Only the category and action are set; the event carries no label or value.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(action)
                .build());
    }
}
