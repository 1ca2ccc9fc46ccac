/*
 * Declares one conversion, from a playlist response to a video session's metadata.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.VideoSessionResponse2.Metadata

internal interface SessionMetadataMapper {
    fun map(playlistResponse: PlaylistResponse): Metadata
}
