/*
 * Holds statistics for one video session: counts of named actions, separate watch-time and
 * stalling-time stopwatches, and a position and progress read live from the playback. Progress
 * stays 0 unless the media is VOD with a positive, non-NaN duration, so live streams and unknown
 * durations never divide.
 */
package com.selvoro.video.player.plugin.container.stats

import com.selvoro.video.player.time.Stopwatch
import io.meltaria.player.components.Playback
import java.util.UUID
import kotlin.math.floor

class SessionStats(
    val playerSessionId: String,
    val videoSessionId: String,
    private val playback: Playback,
    val startTime: Long,
    val watchTimeCounter: Stopwatch = Stopwatch(),
    val stallingTimeCounter: Stopwatch = Stopwatch()
) {

    private val actionCounts: MutableMap<String, Int> = mutableMapOf()

    private val isVod: Boolean
        get() = playback.mediaType == Playback.MediaType.VOD && !playback.duration.isNaN() && playback.duration > 0.0

    /**
     * Seconds become whole milliseconds rounded down, e.g. 12.3456 s becomes floor(12345.6) =
     * 12345.
     */
    val positionMillis: Int
        get() = floor(playback.position * 1000).toInt()

    fun getActionCount(action: String): Int = actionCounts[action] ?: 0

    val progressPercent: Double
        get() {
            return if (isVod)
                (playback.position / playback.duration) * 100
            else 0.0
        }

    /**
     * A missing key reads as 0, so the first call for an action stores 1.
     */
    fun countAction(action: String) {
        actionCounts[action] = getActionCount(action).plus(1)
    }
    val totalActionCount: Int
        get() = actionCounts.toList().sumOf { it.second }

    /**
     * The UUID is made once, on first access, and every SessionStats shares it as the player
     * session id.
     */
    object SessionIdHolder {
        private val SESSION_ID = UUID.randomUUID().toString()
        val sessionId: String get() = SESSION_ID
    }
}
