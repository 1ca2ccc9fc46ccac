package com.selvoro.video.player.internal

/**
 * How the video session was obtained: the raw reply of each attempt (null when none arrived) and
 * whether the fallback host answered.
 */
internal data class SessionMetadata(val attempts: List<String?>, val fallbackUsed: Boolean)
