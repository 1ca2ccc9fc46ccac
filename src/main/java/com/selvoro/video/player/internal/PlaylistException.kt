/*
 * Wraps any playlist failure, keeping the original as its cause.
 */
package com.selvoro.video.player.internal

internal class PlaylistException(cause: Throwable) :
    Exception(cause)
