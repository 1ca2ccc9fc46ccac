/*
 * Measures elapsed time across start and stop cycles. Each stop adds the span since the last start
 * to an accumulated total, and the getters add the current running span on top of that total. A
 * start while running, or a stop while stopped, is ignored.
 */
package com.selvoro.video.player.internal

import java.util.concurrent.TimeUnit

class ElapsedTimer(private val timeProvider: TimeProvider = SystemClockSource()) {
    private var startTime = 0L
    private var accumulatedMillis = 0L
    private var running = false

    val elapsedMillis: Long
        get() = if (!running) {
            accumulatedMillis
        } else {
            accumulatedMillis + timeProvider.startTimeMillis - startTime
        }

    /**
     * Truncates toward zero, so 1999 ms reads as 1 second.
     */
    val elapsedSeconds: Int get() = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis).toInt()

    /**
     * Leaves the timer running from zero, even if it was stopped before.
     */
    fun reset() {
        stop()
        accumulatedMillis = 0L
        start()
    }

    fun start() {
        if (!running) {
            running = true
            startTime = timeProvider.startTimeMillis
        }
    }

    fun stop() {
        if (running) {
            running = false
            accumulatedMillis += timeProvider.startTimeMillis - startTime
        }
    }
}
