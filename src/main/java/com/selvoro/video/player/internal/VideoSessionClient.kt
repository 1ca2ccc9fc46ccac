/*
 * Sends a video-session request as a JSON POST and turns the reply into a success or error result
 * for the caller. The raw-response callback gets the body text for every reply that arrives, or
 * null when the request itself throws. A 2xx status is decoded as the session response. Any other
 * status is mapped to an error object from the code in the body, falling back on the HTTP status
 * range when that code is absent, unknown or cannot be decoded.
 */
package com.selvoro.video.player.internal

import io.ktor.client.HttpClient
import io.ktor.client.call.receive
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom

/**
 * HTTP client that fetches the video session using Ktor.
 */
internal class VideoSessionClient(
    private val httpClient: HttpClient,
    private val baseURL: String,
) : VideoSessionFetcher {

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
        fallbackUsedCallback: () -> Unit,
    ): VideoSessionFetcher.VideoSessionResult {
        // Only a failure of the request itself is reported as a generic error
        val response = try {
            httpClient.post<HttpResponse> {
                url.takeFrom(baseURL + PATH)
                // A null token makes the let yield null, and Ktor's header helper adds no header
                // for a null value; the same holds for a null lastSessionId below.
                header(HttpHeaders.Authorization, token?.let { "Bearer $it" })
                header("X-Session-ID", lastSessionId)
                contentType(ContentType.Application.Json)
                // The video ID and coordinates are sent as strings, latitude and longitude are
                // null when no location is given, and contentElegibility is always true.
                body = VideoSessionRequest(
                    videoId = videoId.toString(),
                    type = playerType.value,
                    playerVersion = playerVersion,
                    maxQualityLevel = quality.value,
                    drm = contentProtection.getValue(),
                    timezone = timezoneOffset,
                    timestamp = timestamp,
                    latitude = location?.latitude?.toString(),
                    longitude = location?.longitude?.toString(),
                    playerSession = videoSessionId,
                    deviceId = deviceId,
                    contentElegibility = true,
                )
            }
        } catch (cause: Exception) {
            // No body exists at this point, so the callback gets null and the result carries no
            // HTTP status information.
            rawResponseCallback(null)
            return VideoSessionFetcher.VideoSessionResult.ErrorResult(PlayerDefaults())
        }
        // The body is read as text before the status check, so the callback sees it on both
        // success and failure replies.
        val rawBody: String = response.receive()
        rawResponseCallback(rawBody)

        return if (response.status.isSuccess()) {
            val success: VideoSessionResponse = response.receive()
            VideoSessionFetcher.VideoSessionResult.SuccessResult(success)
        } else {
            // runCatching turns a body that cannot be decoded as an error response into null,
            // which then reaches the else branch instead of throwing.
            val errorResponse = kotlin.runCatching { response.receive<VideoSessionErrorResponse>() }.getOrNull()
            val error = when (errorResponse?.code) {
                VideoSessionErrorResponse.Error.RESOURCE_LOAD_ERROR -> PlayerException()
                VideoSessionErrorResponse.Error.NO_SERVERS_AVAILABLE -> NoServersErrorHandler()
                VideoSessionErrorResponse.Error.VIDEO_NOT_FOUND -> VideoNotFoundErrorHandler()
                VideoSessionErrorResponse.Error.TIMESTAMP_ERROR -> DefaultSessionEvent()
                VideoSessionErrorResponse.Error.BAD_REQUEST -> BadRequestErrorHandler()
                VideoSessionErrorResponse.Error.PLAYER_NOT_SUPPORTED -> PlaybackConfigDefaults()
                VideoSessionErrorResponse.Error.GEO_BLOCK -> GeoBlockErrorHandler()
                VideoSessionErrorResponse.Error.GEO_FENCING -> GeoFencingErrorHandler()
                VideoSessionErrorResponse.Error.DEVICE_NOT_REGISTERED -> DeviceNotRegisteredErrorHandler()
                VideoSessionErrorResponse.Error.SIMULTANEOUS_ACCESS_EXCEEDED -> PlaybackConfig()
                VideoSessionErrorResponse.Error.LOGIN_REQUIRED -> LoginRequiredErrorHandler()
                VideoSessionErrorResponse.Error.USER_NOT_AUTHORIZED -> DefaultPlayerExtension()
                else -> if (response.status.value in 500..599) {
                    // This branch runs for a null or unlisted code. For example, status 503 yields
                    // EmptyPlayerView, while status 404 with an unlisted code yields
                    // CauseWrapperException.
                    EmptyPlayerView()
                } else {
                    CauseWrapperException()
                }
            }
            VideoSessionFetcher.VideoSessionResult.ErrorResult(error)
        }
    }

    private companion object {
        const val PATH = "/v2/video-session"
    }
}
