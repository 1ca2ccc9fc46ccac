/*
 * Adapts PeriodicTimeElapsedHandler to TimeTicker. schedule must be called before start, because
 * start does nothing while the timer is null.
 */
package com.selvoro.video.player.time

import io.meltaria.player.periodicTimer.PeriodicTimeElapsedHandler

/**
 * This is an implementation of TimeTicker using Meltaria's PeriodicTimeElapsedHandler
 */
class PeriodicTimer : TimeTicker {

    private var timer: PeriodicTimeElapsedHandler? = null

    override fun start() {
        timer?.start()
    }

    override fun schedule(periodMillis: Long, action: () -> Unit) {
        // The handler being replaced is cancelled first, and the new one is created but not
        // started.
        this.cancel()
        timer = PeriodicTimeElapsedHandler(periodMillis, action)
    }

    override fun cancel() {
        timer?.cancel()
    }
}
