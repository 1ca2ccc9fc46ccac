/*
 * Wraps PlaylistApi so that failures carrying an ApiError are retried with jittered exponential
 * backoff, up to four calls in total.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.PlaylistApi.PlaylistResult
import kotlinx.coroutines.delay
import kotlin.math.nextUp
import kotlin.math.pow
import kotlin.random.Random

internal class RetryingPlaylistFetcher(
    playlistApi: PlaylistApi,
    private val random: Random
) : PlaylistApiDelegate(playlistApi) {

    /**
     * Successes and failures with other errors are returned at once.
     */
    private fun PlaylistResult.isRetryable() =
        this is PlaylistResult.Failure &&
                error is ApiError

    override suspend fun fetchPlaylist(videoId: Long): PlaylistResult {

        var attempt = 0

        suspend fun loop(): PlaylistResult {
            val result = playlistApi.fetchPlaylist(videoId)
            if (!result.isRetryable())
                return result

            // Exponential backoff with random jitter between 0.5x and 1.5x
            if (attempt < 3) {
                // nextUp makes 1.5 reachable, because the upper bound is exclusive.
                val rand = random.nextDouble(0.5, 1.5.nextUp())
                // Attempts 0, 1 and 2 give bases of 200, 400 and 800 ms. For example, attempt 1
                // with rand 0.5 waits 200 ms.
                val delayTime = 200L * 2.0.pow(attempt) * rand
                delay(delayTime.toLong())
            }

            attempt += 1
            // The fourth failure (attempt becomes 4) is returned without a delay.
            if (attempt > 3)
                return result

            return loop()
        }

        return loop()
    }

    companion object

}
