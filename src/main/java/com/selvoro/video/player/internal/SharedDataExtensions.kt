package com.selvoro.video.player.internal

import io.meltaria.player.shared.SharedData

internal fun SharedData.getEventCounter(): Int {
    // A missing or non-Int value reads as 0.
    return sharedData["eventCounter"] as? Int ?: 0
}

internal fun SharedData.setEventCounter(value: Int) {
    sharedData["eventCounter"] = value
}

internal var SharedData.eventCounter: Int
    @JvmName("eventCounter") get() = getEventCounter()
    @JvmName("updateEventCounter") set(value) = setEventCounter(value)

/**
 * Null removes the entry instead of storing null.
 */
internal fun SharedData.setSessionStats(value: PlaybackSessionState?) {
    value?.let {
        sharedData["sessionStats"] = it
    }  ?: sharedData.remove("sessionStats")
}

internal fun SharedData.setMetricsSession(value: MetricsSession?) {
    value?.let{
        sharedData["metricsSession"] = it
    } ?: sharedData.remove("metricsSession")
}

/**
 * A missing or differently typed entry reads as null.
 */
internal fun SharedData.getMetricsSession(): MetricsSession? {
    return sharedData["metricsSession"] as? MetricsSession
}

internal var SharedData.metricsSession: MetricsSession?
    @JvmName("metricsSession") get() = getMetricsSession()
    @JvmName("updateMetricsSession") set(value) = setMetricsSession(value)

internal fun SharedData.getSessionStats(): PlaybackSessionState? {
    return sharedData["sessionStats"] as? PlaybackSessionState
}

internal val SharedData.sessionStats: PlaybackSessionState?
    @JvmName("sessionStats") get() = getSessionStats()
