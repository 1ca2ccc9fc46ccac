/*
 * Typed accessors over the SharedData map under fixed keys. Getters use safe casts, so a missing
 * or differently typed entry reads as 0 or null.
 */
package com.selvoro.video.player.internal

import io.meltaria.player.shared.SharedData

internal fun SharedData.getEventCounter(): Int {
    return sharedData["eventCounter"] as? Int ?: 0
}

internal fun SharedData.setEventCounter(value: Int) {
    sharedData["eventCounter"] = value
}

internal fun SharedData.setSessionStats(value: PlaybackSessionState?) {
    // The assignment inside let returns Unit, so removal runs only when value is null.
    value?.let {
        sharedData["sessionStats"] = it
    }  ?: sharedData.remove("sessionStats")
}

internal fun SharedData.setMetricsSession(value: SessionData?) {
    value?.let{
        sharedData["metricsSession"] = it
    } ?: sharedData.remove("metricsSession")
}

internal fun SharedData.getMetricsSession(): SessionData? {
    return sharedData["metricsSession"] as? SessionData
}

internal fun SharedData.getSessionStats(): PlaybackSessionState? {
    return sharedData["sessionStats"] as? PlaybackSessionState
}
