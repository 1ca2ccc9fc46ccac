package com.selvoro.video.player.internal

/**
 * platform is the player type of the device, as toPlayerType reads it.
 */
internal interface PlatformInfo {
    val platform: String
}
