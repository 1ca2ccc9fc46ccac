/*
 * Keeps a list of Google Analytics trackers, each paired with its tracking id, and sends hit maps
 * to them. The list is rebuilt by initTrackers, which construction runs first: the player's
 * tracker always comes first, and a product tracker is added after it. sendEvent adds a
 * session-start flag to the first hit after resetSession and sends it to every tracker.
 * sendEventToPlayerTracker sends a map unchanged, and only to the player's id.
 */
package com.selvoro.video.player.plugin.container.timer

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

/**
 * The player's GA tracker and, when the app gives one, the product's tracker: every event goes to
 * both, errors only to the player's.
 */
internal class GaTrackerGroup(
    private val context: Context,
    private val playerUA: String,
    productUA: String?
) {

    /**
     * The id in each pair is what lets sendEventToPlayerTracker pick out the player's tracker.
     */
    private val trackers = mutableListOf<Pair<String, Tracker>>()

    /**
     * The first hit after a new source starts a new GA session.
     */
    private var startNewSession = true

    init {
        initTrackers(productUA)
    }

    fun initTrackers(productUA: String?) {
        trackers.clear()
        trackers.add(playerUA to GoogleAnalytics.getInstance(context).newTracker(playerUA))
        // A product id equal to the player's is skipped, so the same property never gets a hit
        // twice.
        if (productUA != null && productUA != playerUA) {
            trackers.add(productUA to GoogleAnalytics.getInstance(context).newTracker(productUA))
        }
    }

    /**
     * After this, both send methods send nothing until initTrackers runs again.
     */
    fun clearTrackers() {
        trackers.clear()
    }

    fun resetSession() {
        startNewSession = true
    }

    fun createEventBuilder(): ParamBuilder = EventParams()

    fun createExceptionBuilder() = HitBuilders.ExceptionBuilder()

    fun sendEvent(event: Map<String, String>) {
        val hit = withSessionControl(event)
        trackers.forEach { (_, tracker) -> tracker.send(hit) }
    }

    fun sendEventToPlayerTracker(event: Map<String, String>) {
        // No session control is added here, so a hit sent this way leaves the pending session
        // start for the next sendEvent.
        trackers.filter { (ua, _) -> ua == playerUA }.forEach { (_, tracker) -> tracker.send(event) }
    }

    private fun withSessionControl(event: Map<String, String>): Map<String, String> {
        // The flag is cleared before the map is returned, so only one hit per resetSession carries
        // "&sc" = "start". Map + returns a new map and leaves the caller's event untouched.
        if (!startNewSession) return event
        startNewSession = false
        return event + (SESSION_CONTROL to "start")
    }

    /**
     * Dimensions and metrics by index, parameters by their key.
     */
    private class EventParams : ParamBuilder {
        private val builder = HitBuilders.EventBuilder()

        override fun putFloatByIndex(index: Int, value: Float) = apply { builder.setCustomMetric(index, value) }

        override fun putStringByIndex(index: Int, value: String) = apply { builder.setCustomDimension(index, value) }

        override fun putString(key: String, value: String) = apply { builder.set(key, value) }

        override fun toMap(): Map<String, String> = builder.build()
    }

    companion object FACTORY {
        private const val SESSION_CONTROL = "&sc"

        fun create(context: Context, playerUA: String, productUA: String?) =
            GaTrackerGroup(context, playerUA, productUA)
    }
}
