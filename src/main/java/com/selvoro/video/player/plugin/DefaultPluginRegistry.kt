/*
 * Sets up the TV player's plugins through Meltaria's Loader. register passes this object to
 * PluginRegistry.Registrar, which calls prepare before registering its shared list, so the changes
 * made in prepare happen first.
 */
package com.selvoro.video.player.plugin

import com.selvoro.video.player.internal.DefaultPluginRegistrar
import com.selvoro.video.player.internal.TvSeekBar
import com.selvoro.video.player.plugin.container.ProfileAPIPlugin
import com.selvoro.video.player.plugin.control.TvBackButtonPlugin
import com.selvoro.video.player.plugin.control.TvTimeIndicatorPlugin
import com.selvoro.video.player.plugin.control.TvVideoInfoPlugin

import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.control.FullscreenButton
import io.meltaria.player.plugin.control.MediaControl
import io.meltaria.player.plugin.control.PlayButton
import io.meltaria.player.plugin.control.SeekbarPlugin
import io.meltaria.player.plugin.control.TimeIndicatorPlugin
import io.meltaria.player.plugin.core.externalinput.ExternalInputPlugin

/**
 * Adds the profile and external-input plugins, removes Meltaria's built-in controls and adds the TV
 * controls (DefaultPluginRegistrar) before the shared plugins are registered.
 */
class DefaultPluginRegistry : PluginRegistry {

    /**
     * Called by Registrar.registerAll. Removals go by entry name, so they affect whatever is
     * registered under those names at this point.
     */
    override fun prepare() {
        Loader.register(ProfileAPIPlugin.entry)
        Loader.register(ExternalInputPlugin.entry)

        // Remove Meltaria's default controls
        Loader.unregisterPlugin(FullscreenButton.entry.name)
        Loader.unregisterPlugin(MediaControl.entry.name)
        Loader.unregisterPlugin(TimeIndicatorPlugin.entry.name)
        Loader.unregisterPlugin(SeekbarPlugin.entry.name)
        Loader.unregisterPlugin(PlayButton.entry.name)

        // Runs after the removals, so nothing it registers is undone by them.
        DefaultPluginRegistrar().registerPlugins()
    }

    /**
     * The TV control plugin names, in this order.
     */
    fun getPluginNames() = listOf(
            TvBackButtonPlugin.name,
            TvVideoInfoPlugin.name,
            TvTimeIndicatorPlugin.name,
            TvSeekBar.plugin.name
    )

    /**
     * Entry point for this registry. Calling prepare on its own would skip the shared plugins.
     */
    fun register() = PluginRegistry.Registrar.registerAll(this)
}
