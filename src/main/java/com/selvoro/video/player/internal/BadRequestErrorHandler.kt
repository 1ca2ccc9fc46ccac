/*
 * A PlayerError subtype adding no members and no marker interfaces.
 */
package com.selvoro.video.player.internal

internal class BadRequestErrorHandler : PlayerError()
