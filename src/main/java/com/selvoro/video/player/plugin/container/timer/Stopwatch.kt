/*
 * Counts running time in whole seconds from an injected millisecond clock, starting paused;
 * reading elapsedSeconds or pausing adds time since the last tick and moves the tick forward, so
 * no interval counts twice.
 */
package com.selvoro.video.player.plugin.container.timer

internal class Stopwatch(private var clock: () -> Long) {

    private val millisPerSecond = 1_000L

    private var elapsedMillis: Long = 0
    private var lastTickMillis: Long = 0
    private var paused = true

    private fun updateElapsed(): Long {
        if (!paused) {
            val now = clock()
            // Example: a tick at 1000 and a reading of 3500 add 2500 ms, so elapsedSeconds reports
            // 2 because toSeconds truncates.
            elapsedMillis += now - lastTickMillis
            lastTickMillis = now
        }

        return toSeconds()
    }

    private fun toSeconds(): Long = elapsedMillis / millisPerSecond

    val elapsedSeconds: Long
        get() = updateElapsed()

    fun setClock(clock: () -> Long) {
        this.clock = clock
    }

    fun pause() {
        updateElapsed()
        paused = true
    }

    fun start() {
        paused = false
        lastTickMillis = clock()
    }

    fun reset() {
        // Leaves paused unchanged. A running watch keeps counting from zero, from now.
        elapsedMillis = 0
        lastTickMillis = clock()
    }
}
