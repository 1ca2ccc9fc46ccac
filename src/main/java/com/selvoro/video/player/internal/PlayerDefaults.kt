/*
 * Declares a class that is both a PlayerError subtype and an ApiError.
 */
package com.selvoro.video.player.internal

internal class PlayerDefaults : PlayerError(), ApiError
