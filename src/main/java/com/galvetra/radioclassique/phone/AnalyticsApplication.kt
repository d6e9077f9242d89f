/*
 * Sets up process-wide services when the app starts: Flurry analytics, a lazily built Google
 * Analytics tracker, and a ViewPump interceptor that gives inflated views a default font. The
 * companion object holds ad placement paths and the shared tracker, and it forwards Flurry event
 * and page-view logging. onCreate initialises Flurry and the tracker before any activity can call
 * these helpers.
 */
package com.galvetra.radioclassique.phone

import android.util.Log
import androidx.multidex.MultiDexApplication
import com.flurry.android.FlurryAgent
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class AnalyticsApplication : MultiDexApplication() {

    companion object {
        val MNG_TABLET_APP_ID : String = "YOUR_MNG_TABLET_APP_ID"
        val MNG_APP_ID : String = "YOUR_MNG_APP_ID"
        /**
         * Each placement path is "/" followed by an app id and a suffix; the phone paths use
         * MNG_APP_ID and the tablet paths use MNG_TABLET_APP_ID, so changing an app id changes
         * every path built from it.
         */
        val MNG_INTERSTITIAL_PLACEMENT_ID: String = "/$MNG_APP_ID/interstitial"
        val MNG_INTERSTITIAL_BACKGROUNG_PLACEMENT_ID: String = "/$MNG_APP_ID/interstitialOverlay"
        val MNG_BANNER_PLACEMENT_ID: String = "/$MNG_APP_ID/banner"

        val MNG_TAB_INTERSTITIAL_PLACEMENT_ID: String = "/$MNG_TABLET_APP_ID/interstitial"
        val MNG_TAB_INTERSTITIAL_BACKGROUNG_PLACEMENT_ID: String = "/$MNG_TABLET_APP_ID/interstitialOverlay"
        val MNG_TAB_BANNER_PLACEMENT_ID: String = "/$MNG_TABLET_APP_ID/banner"
        val MNG_TAB_HOME: String = "/$MNG_TABLET_APP_ID/home"

        val TAG = "RadioApplication"

        /**
         * Kept in the companion object, so the whole process shares one tracker, which
         * getDefaultTracker creates on first use.
         */
        private var mTracker: Tracker? = null

        fun logEvent(eventName: String, eventParams: MutableMap<String, String>, timed: Boolean) {
            FlurryAgent.logEvent(eventName, eventParams, timed)
        }

        fun logPageViews() {
            FlurryAgent.onPageView()
        }
    }

    /**
     * Synchronized so that two callers cannot both see null and build two trackers; every later
     * call returns the cached one.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker)
        }
        return mTracker!!
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Initialize MNGAds")
        // Flurry is initialised here, before logEvent or logPageViews can be called from an
        // activity.
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY")
        getDefaultTracker()
        // The Calligraphy interceptor applies the default font to views inflated through a
        // ViewPump-wrapped context, such as the one BaseActivity sets up.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DIN_Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()))
            .build())
    }
}
