package com.selvoro.video.player.internal

/**
 * Base endpoints for the video, stats and thumbnail services.
 */
interface UrlConfig {

    fun getVideoUrl(): String

    fun getStatsUrl(): String

    fun getThumbUrl(): String

    fun getLiveThumbUrl(): String

}
