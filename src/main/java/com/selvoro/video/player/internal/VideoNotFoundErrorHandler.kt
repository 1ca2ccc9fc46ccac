/*
 * A player error with no fields of its own, told apart by its class.
 */
package com.selvoro.video.player.internal

internal class VideoNotFoundErrorHandler : PlayerError()
