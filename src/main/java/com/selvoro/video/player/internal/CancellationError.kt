/*
 * A player error that is left out of error reports and metrics.
 */
package com.selvoro.video.player.internal

internal class CancellationError : PlayerError(), IgnoredErrorHandler
