package com.selvoro.video.player.internal

import kotlin.math.max
import kotlin.math.min

/**
 * Quick seek: each press moves the playback by a fixed step from its position and adds the step
 * to the seconds skipped so far in that direction; a press the other way starts the count again.
 */
internal class QuickSeekCalculator {

    private var skippedSeconds = 0

    /**
     * The target position and the seconds skipped so far, or null when the playback cannot go
     * forward (live at the live edge).
     */
    fun increaseTime(position: Double, duration: Double, isLiveWithoutDvr: Boolean): Pair<Double, Int>? {
        if (isLiveWithoutDvr) return null
        skippedSeconds = max(skippedSeconds, 0) + STEP_SECONDS
        return min(position + STEP_SECONDS, duration) to skippedSeconds
    }

    fun decreaseTime(position: Double): Pair<Double, Int>? {
        skippedSeconds = min(skippedSeconds, 0) - STEP_SECONDS
        return max(position - STEP_SECONDS, 0.0) to -skippedSeconds
    }

    fun reset() {
        skippedSeconds = 0
    }

    companion object {
        private const val STEP_SECONDS = 10
    }
}
