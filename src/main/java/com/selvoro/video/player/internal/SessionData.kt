package com.selvoro.video.player.internal

/**
 * The metrics session of one playback, shared by the plugins through the container's data.
 */
internal interface SessionData {
    val sessionId: String
}
