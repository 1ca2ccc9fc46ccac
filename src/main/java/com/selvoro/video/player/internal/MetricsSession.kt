package com.selvoro.video.player.internal

import java.util.UUID

/**
 * The metrics session of one load; its id goes with the video session request as the player
 * session.
 */
internal class MetricsSession(val sessionId: String = UUID.randomUUID().toString())
