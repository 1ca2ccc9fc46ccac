/*
 * Delegates every VideoSessionFetcher call to the given fetcher and exposes that fetcher to
 * subclasses as videoSessionApi.
 */
package com.selvoro.video.player.internal

internal open class VideoSessionWrapper(videoSessionApi: VideoSessionFetcher): VideoSessionFetcher by videoSessionApi {
    protected val videoSessionApi = videoSessionApi
}
