/*
 * Chooses a seek speed from the time since the last recorded timestamp, and offers a fixed cycle
 * through the speeds.
 */
package com.selvoro.video.player.internal

/**
 * Derives a seek speed from the gap between calls to recordTimestamp() and reads of currentSpeed.
 */
internal class SeekScheduler(private val timeProvider: TimeProvider) {

    private var lastTimestamp = NO_TIMESTAMP_REFERENCE

    /**
     * Until recordTimestamp has run, the speed is MIN. After that, up to 2000 ms gives MIN, up to
     * 4000 ms gives MEDIUM and anything longer gives MAX; for example, 3000 ms yields MEDIUM.
     */
    val currentSpeed: Magnitude get() {
        if (lastTimestamp == NO_TIMESTAMP_REFERENCE) return Magnitude.MIN
        val elapsed = timeProvider.startTimeMillis - lastTimestamp
        return when {
            elapsed <= PRESS_INTERVAL_THRESHOLD -> Magnitude.MIN
            elapsed <= PRESS_INTERVAL_THRESHOLD * 2 -> Magnitude.MEDIUM
            else -> Magnitude.MAX
        }
    }

    /**
     * Cycles MIN to MEDIUM to MAX and back to MIN.
     */
    fun nextSpeed(speed: Magnitude): Magnitude =
        when (speed) {
            Magnitude.MIN -> Magnitude.MEDIUM
            Magnitude.MEDIUM -> Magnitude.MAX
            Magnitude.MAX -> Magnitude.MIN
        }

    fun recordTimestamp() {
        lastTimestamp = timeProvider.startTimeMillis
    }

    companion object {
        private const val NO_TIMESTAMP_REFERENCE = -1L
        private const val PRESS_INTERVAL_THRESHOLD = 2000L
    }
}
