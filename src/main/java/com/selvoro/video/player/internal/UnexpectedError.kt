/*
 * A player error that keeps the throwable behind it as its cause.
 */
package com.selvoro.video.player.internal

internal class UnexpectedError(override val cause: Throwable) : PlayerError()
