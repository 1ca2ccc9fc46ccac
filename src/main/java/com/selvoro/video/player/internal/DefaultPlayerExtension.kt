/*
 * Extends PlayerError and implements PaymentRequiredErrorHandler, adding no members of its own.
 */
package com.selvoro.video.player.internal

internal class DefaultPlayerExtension: PlayerError(), PaymentRequiredErrorHandler
