/*
 * Exposes the metrics session, session stats and event counter of SharedData as read-write
 * properties, each forwarding to SharedData's own getter and setter.
 */
package com.selvoro.video.player.internal

import io.meltaria.player.shared.SharedData

internal var SharedData.metricsSession: SessionData?
    get() = getMetricsSession()
    set(value) = setMetricsSession(value)

internal var SharedData.sessionStats: PlaybackSessionState?
    get() = getSessionStats()
    set(value) = setSessionStats(value)

internal var SharedData.eventCounter: Int
    get() = getEventCounter()
    set(value) = setEventCounter(value)
