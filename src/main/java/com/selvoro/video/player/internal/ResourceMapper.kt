/*
 * Turns a video session response into a list of Resource2 values.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.VideoSessionResponse2.Resource2

internal interface ResourceMapper {
    fun map(videoSessionResponse: VideoSessionResponse): List<Resource2>
}
