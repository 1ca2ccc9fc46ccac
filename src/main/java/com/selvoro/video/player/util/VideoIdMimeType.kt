/*
 * True only for a non-null MIME type that starts with the video-id prefix.
 */
package com.selvoro.video.player.util

import com.selvoro.video.player.base.PlayerMimeType

fun isVideoIdMimeType(mimeType: String?): Boolean =
    mimeType?.startsWith(PlayerMimeType.VIDEO_ID.value) ?: false
