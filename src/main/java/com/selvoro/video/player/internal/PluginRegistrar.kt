package com.selvoro.video.player.internal

/**
 * Registers a player's set of plugins in the Loader and names its media control plugins.
 */
internal interface PluginRegistrar {
    fun registerPlugins()
    fun getPluginNames(): List<String>
}
