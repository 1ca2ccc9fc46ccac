package com.selvoro.video.player.internal

/**
 * Errors of this type are reported neither as a player error nor as metrics.
 */
internal interface IgnoredErrorHandler
