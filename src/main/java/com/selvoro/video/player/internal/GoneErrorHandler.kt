package com.selvoro.video.player.internal

/**
 * IdPlugin reports errors of this type as player error 1017.
 */
internal interface GoneErrorHandler
