package com.selvoro.video.player.internal

/**
 * IdPlugin reports errors of this type as player error 1005.
 */
internal interface TimeOutErrorHandler
