/*
 * A PlayerError also marked as a VideoSessionServiceError, adding no members.
 */
package com.selvoro.video.player.internal

internal class NoServersErrorHandler : PlayerError(), VideoSessionServiceError
