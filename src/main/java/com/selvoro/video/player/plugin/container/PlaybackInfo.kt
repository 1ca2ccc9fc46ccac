package com.selvoro.video.player.plugin.container

/**
 * Where a video plays from: url of the main resource, hash the media id that signed URLs carry,
 * posterUrl the live signal.
 */
class PlaybackInfo(val url: String?, val hash: String, val posterUrl: String?) {

    /**
     * The hash goes unnamed in the query string.
     */
    fun usesNamedHash(): Boolean = false
}
