/*
 * Wraps a video session fetcher with retries: it makes up to four calls in total, with identical
 * arguments each time, including the original timestamp. Only error results caused by an ApiError
 * are repeated, with exponential backoff and random jitter between calls. The last result is
 * returned whether it succeeded or not.
 */
package com.selvoro.video.player.internal

import kotlin.math.nextUp
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.delay

internal class RetryingVideoSessionApi(
    videoSessionApi: VideoSessionFetcher,
    private val random: Random
) : VideoSessionWrapper(videoSessionApi) {

    private companion object;

    /**
     * Only errors whose exception is an ApiError are retried; successes and all other errors end
     * the loop at once.
     */
    private fun isRetryableResult(result: VideoSessionFetcher.VideoSessionResult): Boolean {
        return when (result) {
            is VideoSessionFetcher.VideoSessionResult.ErrorResult -> result.exception is ApiError
            else -> false
        }
    }
    override suspend fun fetchVideoSession( videoId: Long, playerType: PlayerPlatform, playerVersion: String, quality: QualityLevel, contentProtection: DrmType, timezoneOffset: String, timestamp: Long, location: Location?, token: String?, videoSessionId: String, deviceId: String, lastSessionId: String?, rawResponseCallback: (String?) -> Unit, fallbackUsedCallback: () -> Unit ):  VideoSessionFetcher.VideoSessionResult {
        // Always assigned before the return, because the loop body runs at least once.
        lateinit var result: VideoSessionFetcher.VideoSessionResult
        for (retryAttempt in 0..3) {
            result =
                videoSessionApi.fetchVideoSession(
                    videoId,
                    playerType,
                    playerVersion,
                    quality,
                    contentProtection,
                    timezoneOffset,
                    timestamp,
                    location,
                    token,
                    videoSessionId,
                    deviceId,
                    lastSessionId,
                    rawResponseCallback,
                    fallbackUsedCallback
                )

            if (!isRetryableResult(result)) {
                break
            }
            // There is no wait after the fourth attempt, because no further call follows it.
            if (retryAttempt < 3) {
                // Exponential backoff with random jitter
                val randomnessFactor = random.nextDouble(0.5, 1.5.nextUp())
                val initialDelayInMs = 200L
                val delayFactor = 2.0.pow(retryAttempt)
                // Attempt 0 waits 100 to 300 ms; attempt 2 with a factor of 0.5 waits 200 * 4 *
                // 0.5 = 400 ms.
                val waitTimeInMs = (initialDelayInMs * delayFactor * randomnessFactor).toLong()
                delay(waitTimeInMs)
            }
        }

        return result
    }
}
