/*
 * Fetches a video's playlist over HTTP. The result is either a success holding the decoded
 * response or a failure holding a handler chosen by the status code.
 */
package com.selvoro.video.player.internal

import io.ktor.client.HttpClient
import io.ktor.client.call.receive
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

internal class HttpPlaylistService(
    private val httpClient: HttpClient,
    private val baseURL: String
) : PlaylistApi {

    override  suspend fun fetchPlaylist(videoId: Long): PlaylistApi.PlaylistResult {
        // A request that throws, such as on a connection error, becomes a PlayerDefaults failure
        // instead of propagating.
        val req = try {
            httpClient.get<HttpResponse>("$baseURL/videos/$videoId/playlist/without_resources")
        } catch (e: Exception) {
            return PlaylistApi.PlaylistResult.Failure(
                error = PlayerDefaults()
            )
        }

        if (!req.status.isSuccess()) {
            // For example, 404 gives VideoNotFoundErrorHandler, 503 gives EmptyPlayerView and 401
            // gives CauseWrapperException.
            val error = when (req.status.value) {
                HttpStatusCode.NotFound.value -> VideoNotFoundErrorHandler()
                in 500..599 -> EmptyPlayerView()
                else -> CauseWrapperException()
            }
            return PlaylistApi.PlaylistResult.Failure(error = error)
        }

        // Decoding errors from receive are not caught here and reach the caller.
        val result : PlaylistResponse = req.receive()

        return PlaylistApi.PlaylistResult.PlaylistSuccess(
            playlist = result,
        )
    }
}
