/*
 * Session data whose id is a fresh random UUID unless one is given.
 */
package com.selvoro.video.player.internal

import java.util.UUID

internal class MetricsSession(override val sessionId: String = UUID.randomUUID().toString()) : SessionData
