/*
 * Contract for loading a video session. A suspending fetch takes video, device, quality,
 * protection and session parameters and returns either a SuccessResult with the response or an
 * ErrorResult with a PlayerError, so failures come back as values. Two callbacks report the raw
 * response text and the use of a fallback.
 */
package com.selvoro.video.player.internal

internal interface VideoSessionFetcher {

    sealed class VideoSessionResult {
        data class SuccessResult(val videoSessionResponse: VideoSessionResponse) : VideoSessionResult()
        data class ErrorResult(val exception: PlayerError) : VideoSessionResult()
    }

    suspend fun fetchVideoSession(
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
    ): VideoSessionResult
}
