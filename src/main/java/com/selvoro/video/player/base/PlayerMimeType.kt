package com.selvoro.video.player.base

/**
 * MIME Type and its data.
 * The MIME Type is how the player knows that it is playing special content
 * with its own identifier like DRM contents, video ids or contents from offline space.
 */
internal enum class PlayerMimeType(val value: String) {
    /**
     * Vendor tree (vnd.) types, so they cannot collide with standard media types like video/mp4.
     */
    DRM("application/vnd.globo.drm"),
    VIDEO_ID("application/vnd.globo.videoid"),

    /**
     * Content stored on device to be played
     */
    OFFLINE("application/vnd.globo.offline")
}
