package com.selvoro.video.player.internal

/**
 * Fetches the metadata of one video. Failures are returned, not thrown.
 */
internal interface PlaylistApi {

    sealed class PlaylistResult {
        class PlaylistSuccess(val playlist: PlaylistResponse) : PlaylistResult()
        class Failure(val error: PlayerError) : PlaylistResult()
    }

    suspend fun fetchPlaylist(videoId: Long): PlaylistResult
}
