/*
 * Forwards every PlaylistApi call to the wrapped instance, so subclasses override selectively.
 */
package com.selvoro.video.player.internal

internal open class PlaylistApiDelegate(
    protected val playlistApi: PlaylistApi
) : PlaylistApi by playlistApi
