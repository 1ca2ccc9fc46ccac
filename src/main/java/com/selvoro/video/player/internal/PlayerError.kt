/*
 * Abstract Exception base for player errors.
 */
package com.selvoro.video.player.internal

internal abstract class PlayerError : Exception()
