/*
 * Measures total running time across start/stop pairs using the provider's uptime. Repeated start
 * or stop calls are ignored, and there is no reset. For example, start at 1000, stop at 1500,
 * start again at 2000, and getElapsed at 2300 returns 500 + 300 = 800.
 */
package com.selvoro.video.player.time

class Stopwatch(private val timeProvider: TimeProvider = SystemTimeProvider()) {

    private var running: Boolean = false
    private var startTime: Long = 0
    private var accumulated: Long = 0

    fun start() {
        if (!running) {
            running = true
            startTime = timeProvider.uptimeMillis
        }
    }

    fun stop() {
        if (running) {
            running = false
            accumulated += timeProvider.uptimeMillis - startTime
        }
    }

    fun getElapsed(): Long {
        return if (running) {
            accumulated + timeProvider.uptimeMillis - startTime
        } else {
            accumulated
        }
    }
}
