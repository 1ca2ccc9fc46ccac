package com.selvoro.video.player.internal

/**
 * IdPlugin reports errors of this type as player error 1003.
 */
internal interface InternalServerErrorHandler
