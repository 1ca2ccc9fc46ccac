/*
 * Tracks one video session: its ids, start time, watch and stall stopwatches and per-action
 * counters. Position and watched percentage are not stored; they are read from the wrapped
 * Playback on each call.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.time.Stopwatch
import io.meltaria.player.components.Playback
import java.util.UUID
import kotlin.math.floor

class VideoSession(
    val playerSessionId: String,
    val videoSessionId: String,
    private val playback: Playback,
    val startedAt: Long,
    val watchTimeCounter: Stopwatch = Stopwatch(),
    val stallingTimeCounter: Stopwatch = Stopwatch()
) {
    /**
     * Per-action counts in insertion order; an action never incremented reads as zero.
     */
    private val actionCounts = LinkedHashMap<String, Int>()

    private fun hasValidVodDuration(): Boolean =
        playback.mediaType == Playback.MediaType.VOD && !playback.duration.isNaN() && playback.duration > 0.0

    /**
     * Example: position 30 of duration 120 gives 25.0; live content, or a NaN or non-positive
     * duration, gives 0.0.
     */
    fun watchedPercentage(): Double =
        if (hasValidVodDuration()) playback.position / playback.duration * 100 else 0.0

    fun actionCount(action: String): Int = actionCounts[action] ?: 0

    fun incrementActionCount(action: String) {
        actionCounts[action] = actionCount(action) + 1
    }

    /**
     * Converts seconds to whole milliseconds, rounding down, so 1.2345 gives 1234.
     */
    fun positionInMillis(): Int = floor(playback.position * 1000).toInt()

    fun totalActionCount(): Int = actionCounts.values.sum()

    /**
     * The id is created on first access and shared by every session in the process.
     */
    object PlayerSession {
        val id: String = UUID.randomUUID().toString()
    }
}
