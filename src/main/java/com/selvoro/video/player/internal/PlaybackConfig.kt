/*
 * Empty internal subclass of PlayerError that also implements InternalServerErrorHandler.
 */
package com.selvoro.video.player.internal

internal class PlaybackConfig: PlayerError(), InternalServerErrorHandler {

}
