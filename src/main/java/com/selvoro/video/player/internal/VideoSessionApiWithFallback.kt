package com.selvoro.video.player.internal

/**
 * Requests a video session from the primary API and, only on a service error, repeats the same
 * request on the fallback API.
 */
class VideoSessionApiWithFallback(
    videoSessionApi: VideoSessionApi,
    private val fallbackVideoSessionApi: VideoSessionApi
) : DelegatingVideoSessionApi(videoSessionApi) {

    /**
     * Successes and failures with any other error are returned unchanged, without trying the
     * fallback.
     */
    private fun shouldUseFallback(result: VideoSessionApi.Result): Boolean =
        result is VideoSessionApi.Result.Failure && result.error is VideoSessionServiceError

    override suspend fun requestVideoSession(
        videoId: Long,
        playerType: PlayerType,
        playerVersion: String,
        quality: VideoQuality,
        contentProtection: ContentProtection,
        timezoneOffset: String,
        timestamp: Long,
        location: Location?,
        token: String?,
        videoSessionId: String?,
        deviceId: String?,
        lastSessionId: String?,
        rawResponseCallback: (String) -> Unit,
        fallbackUsedCallback: () -> Unit
    ): VideoSessionApi.Result {
        // The primary call receives the caller's fallbackUsedCallback, so it can report its own
        // fallback use.
        val result = videoSessionApi.requestVideoSession(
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
        val fallbackResult = fallbackVideoSessionApi.requestVideoSession(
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
        // Runs only after the fallback request has returned, whatever its result.
        fallbackUsedCallback()
        return fallbackResult
    }
}
