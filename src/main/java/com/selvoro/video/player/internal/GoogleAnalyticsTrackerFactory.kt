/*
 * Supplies the Google Analytics version of AnalyticsTracker. createTracker gets a tracker for the
 * given ID from the context's GoogleAnalytics instance and wraps it in an AnalyticsTrackerSink.
 * The main and ad trackers are plain builders, and startTracking does nothing.
 */
package com.selvoro.video.player.internal

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

/**
 * Internal extension to support Google Analytics
 */
internal class GoogleAnalyticsTrackerFactory(
    private val context: Context,
    playerUA: String
) : AnalyticsTracker(playerUA) {

    override fun createTracker(trackerUA: String): EventHandler {
        val tracker: Tracker = GoogleAnalytics.getInstance(context).newTracker(trackerUA)

        return AnalyticsTrackerSink(trackerUA, tracker)
    }

    override fun createMainTracker() = GaEventBuilder()

    override fun createAdTracker() = ExceptionHitBuilder()

    override fun startTracking() {
        // No-op
    }

}
