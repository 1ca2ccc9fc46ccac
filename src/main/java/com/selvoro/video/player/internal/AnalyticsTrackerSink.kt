/*
 * Forwards each event map unchanged to a Google Analytics tracker, under the given handler name.
 */
package com.selvoro.video.player.internal

import com.google.android.gms.analytics.Tracker

internal class AnalyticsTrackerSink(override val name: String, private val tracker: Tracker) : EventHandler {
    override fun handleEvent(eventData: Map<String, String>) {
        tracker.send(eventData)
    }
}
