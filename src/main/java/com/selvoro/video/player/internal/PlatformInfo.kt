package com.selvoro.video.player.internal

/**
 * The platform the player runs on ("mobile", "tv"...), as the dependency graph provides it.
 */
interface PlatformInfo {
    val platform: String
}
