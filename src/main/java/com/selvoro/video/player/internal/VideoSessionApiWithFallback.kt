/*
 * Fetches a video session from a primary fetcher and repeats the same request on a fallback
 * fetcher only when the primary returns an ErrorResult whose exception is a
 * VideoSessionServiceError. Any other result, success or a different error, is returned unchanged.
 * Once the fallback runs, its result is returned whatever it is, and fallbackUsedCallback fires
 * after it completes.
 */
package com.selvoro.video.player.internal

internal class VideoSessionApiWithFallback(
    videoSessionApi: VideoSessionFetcher,
    private val fallbackVideoSessionApi: VideoSessionFetcher
) : VideoSessionWrapper(videoSessionApi) {

    /**
     * Error results with any other exception type are passed back to the caller without retrying.
     */
    private fun shouldUseFallback(result: VideoSessionFetcher.VideoSessionResult): Boolean =
        result is VideoSessionFetcher.VideoSessionResult.ErrorResult && result.exception is VideoSessionServiceError

    override suspend fun fetchVideoSession(
        videoId: Long,
        playerType: PlayerPlatform,
        playerVersion: String,
        quality: QualityLevel,
        contentProtection: DrmType,
        timezoneOffset: String,
        timestamp: Long,
        location: Location?,
        token: String?,
        videoSessionId: String,
        deviceId: String,
        lastSessionId: String?,
        rawResponseCallback: (String?) -> Unit,
        fallbackUsedCallback: () -> Unit
    ): VideoSessionFetcher.VideoSessionResult {
        // The caller's callbacks also go to the primary, so rawResponseCallback may fire once per
        // request and fallbackUsedCallback may also be invoked from inside the primary.
        val result = videoSessionApi.fetchVideoSession(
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
        if (!shouldUseFallback(result)) {
            return result
        }

        // The fallback API is not allowed to chain into yet another fallback.
        val fallbackResult = fallbackVideoSessionApi.fetchVideoSession(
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
            rawResponseCallback
        ) {}
        // Runs only after the fallback request returns, even when the fallback result is itself an
        // error.
        fallbackUsedCallback()
        return fallbackResult
    }
}
