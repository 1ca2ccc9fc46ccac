package com.selvoro.video.player.internal

/**
 * The bitrate cap service: the highest bitrate a CDN point of presence allows now.
 */
internal interface BitrateCapApi {
    suspend fun fetchLimits(baseUrl: String, pop: String): BitrateCapResponse
}
