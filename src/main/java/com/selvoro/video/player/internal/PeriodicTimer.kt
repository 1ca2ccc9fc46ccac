/*
 * Wraps a PeriodicTimeElapsedHandler that scheduleRepeating creates and start() then starts;
 * before any scheduling, start and stop do nothing.
 */
package com.selvoro.video.player.internal

import io.meltaria.player.periodicTimer.PeriodicTimeElapsedHandler

internal class PeriodicTimer : RepeatingTimer {
    private var start: PeriodicTimeElapsedHandler? = null

    override fun start() {
        start?.start()
    }

    override fun scheduleRepeating(interval: Long, action: () -> Unit) {
        // Cancels the handler being replaced before the reference to it is dropped.
        stop()
        start =
            PeriodicTimeElapsedHandler(
                interval,
                action
            )
    }

    override fun stop() {
        start?.cancel()
    }
}
