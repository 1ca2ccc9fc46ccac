package com.selvoro.video.player.internal

/**
 * The session stats that SessionStatsPlugin keeps in the container's shared data.
 */
internal typealias PlaybackSessionState = com.selvoro.video.player.plugin.container.stats.SessionStats
