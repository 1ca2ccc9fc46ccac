package com.selvoro.video.player.internal

/**
 * The player type is not supported for the given parameters.
 */
internal class PlaybackConfigDefaults : PlayerError(), GoneErrorHandler
