/*
 * Computes how far to move the playhead for a seek, either by a fixed coarse step or by a step
 * scaled to the video's duration. The result is an offset in seconds, taken after the target
 * position is clamped to the video bounds.
 */
package com.selvoro.video.player.internal

import kotlin.math.max
import kotlin.math.min

internal class SeekCalculator {
    companion object {
        private const val SEEK_DURATION_PERCENTAGE = 80
        private const val SEEK_MAX_PERCENTAGE = 0.6
        private const val SEEK_MIN_PERCENTAGE = 0.3
        private const val COARSE_SEEK_DURATION_SECONDS = 10
    }

    fun seekBy(direction: SeekDirection, playbackTime: Double, duration: Double): Double {
        val offsetSeconds = coarseStep(direction)
        return clampOffset(offsetSeconds, playbackTime, duration)
    }

    fun seekBySpeed(direction: SeekDirection, speed: Magnitude, playbackTime: Double, duration: Double): Double {
        val stepSeconds = stepForSpeed(direction, speed, duration)
        return clampOffset(stepSeconds, playbackTime, duration)
    }

    private fun coarseStep(direction: SeekDirection): Int {
        return COARSE_SEEK_DURATION_SECONDS * direction.factor
    }

    private fun stepForSpeed(direction: SeekDirection, speed: Magnitude, duration: Double): Int {
        // Example: duration 4000 gives seconds 50, secondsMax 30 and secondsMin 15. Each value is
        // at least 1, so very short videos still move by 1 second.
        val seconds = max((duration / SEEK_DURATION_PERCENTAGE).toInt(), 1)
        val secondsMax = max((seconds * SEEK_MAX_PERCENTAGE).toInt(), 1)
        val secondsMin = max((seconds * SEEK_MIN_PERCENTAGE).toInt(), 1)

        val multiplier = when (speed) {
            Magnitude.MIN -> secondsMin
            Magnitude.MEDIUM -> secondsMax
            Magnitude.MAX -> seconds
        }
        return multiplier * direction.factor
    }

    // Keeps the target position within [0, duration] and returns the resulting offset
    private fun clampOffset(offsetSeconds: Int, playbackTime: Double, duration: Double): Double {
        // Example: playbackTime 100, offset -150 and duration 4000 give a target of -50, raised to
        // 0, so the returned offset is -100.
        return min(playbackTime + offsetSeconds, duration).coerceAtLeast(0.0) - playbackTime
    }
}
