/*
 * Wraps an optional underlying throwable as a PlayerError by overriding cause.
 */
package com.selvoro.video.player.internal

internal class CauseWrapperException(override val cause: Throwable? = null) : PlayerError()
