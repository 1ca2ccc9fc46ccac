/*
 * Declares a PlayerError that also implements TimeOutErrorHandler, with no members of its own.
 */
package com.selvoro.video.player.internal

internal class EmptyCoreExtension : PlayerError(), TimeOutErrorHandler
