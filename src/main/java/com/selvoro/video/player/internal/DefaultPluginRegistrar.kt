/*
 * Registers the TV player plugins with the Meltaria Loader and then unregisters five stock
 * Meltaria controls by entry name. Entries are reached through differently named members per
 * plugin (entry, pluginEntry, pluginEntry(), Entry, getPluginEntry(), plugin), so each line must
 * use whatever that plugin exposes. getPluginNames is separate from registration: it returns its
 * own fixed list and does not query the Loader.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.plugin.TvMediaControl
import com.selvoro.video.player.plugin.control.AndyPlayButton
import com.selvoro.video.player.plugin.control.LiveIndicatorPlugin
import com.selvoro.video.player.plugin.control.TvBackButtonPlugin
import com.selvoro.video.player.plugin.control.TvPlayButtonPlugin
import com.selvoro.video.player.plugin.control.TvSettingsButtonPlugin
import com.selvoro.video.player.plugin.control.TvTimeIndicatorPlugin
import com.selvoro.video.player.plugin.control.TvVideoInfoPlugin
import com.selvoro.video.player.plugin.control.VideoInfoPlugin
import com.selvoro.video.player.plugin.control.modal.TvModalPlugin
import com.selvoro.video.player.plugin.control.skip.TvSkipOpeningButton
import com.selvoro.video.player.plugin.control.skip.TvSkipRecapButton

import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.control.FullscreenButton
import io.meltaria.player.plugin.control.MediaControl
import io.meltaria.player.plugin.control.PlayButton
import io.meltaria.player.plugin.control.SeekbarPlugin
import io.meltaria.player.plugin.control.TimeIndicatorPlugin
import io.meltaria.player.plugin.core.externalinput.ExternalInputPlugin

/**
 * Adds the TV plugins and removes the matching default Meltaria controls.
 */
internal class DefaultPluginRegistrar : PluginRegistrar {

    /**
     * All registrations happen before the removals. Each removal looks up a default control by its
     * entry name, so only that default is dropped and the TV plugins registered above stay in the
     * Loader.
     */
    override fun registerPlugins() {
        Loader.register(ExternalInputPlugin.entry)
        Loader.register(TvVideoInfoPlugin.entry)
        Loader.register(TvMediaControl.entry)
        Loader.register(PlayPauseFeedbackPlugin.pluginEntry)
        Loader.register(TvPlayButtonPlugin.entry)
        Loader.register(BackKeyListenerPlugin.pluginEntry())
        Loader.register(StopKeyListenerPlugin.entry)
        Loader.register(TvSeekBar.plugin)
        Loader.register(TvBackButtonPlugin.entry)
        Loader.register(TvTimeIndicatorPlugin.entry)
        Loader.register(LiveIndicatorPlugin.entry)
        Loader.register(TvSettingsButtonPlugin.entry)
        Loader.register(TvModalPlugin.entry)
        Loader.register(LeftKeyListenerPlugin.pluginEntry)
        Loader.register(FastSeekKeyListenerPlugin.Entry)
        Loader.register(TvQuickSeekPlugin.getPluginEntry())
        Loader.register(TvThumbSeekPlugin.pluginEntry)
        Loader.register(TvSkipOpeningButton.entry)
        Loader.register(TvSkipRecapButton.entry)
        // No TV fullscreen plugin is registered above, so this removal leaves the player with no
        // fullscreen control from this registrar.
        Loader.unregisterPlugin(FullscreenButton.entry.name)
        Loader.unregisterPlugin(MediaControl.entry.name)
        Loader.unregisterPlugin(TimeIndicatorPlugin.entry.name)
        Loader.unregisterPlugin(SeekbarPlugin.entry.name)
        Loader.unregisterPlugin(PlayButton.entry.name)
    }

    /**
     * Builds a new six-element list on each call. It includes VideoInfoPlugin and AndyPlayButton,
     * which registerPlugins does not register, so the list cannot be read as a mirror of the
     * registrations.
     */
    override fun getPluginNames(): List<String> {
        return listOf(
            VideoInfoPlugin.entry.name,
            TvSeekBar.plugin.name,
            TvBackButtonPlugin.entry.name,
            AndyPlayButton.entry.name,
            LiveIndicatorPlugin.entry.name,
            TvThumbSeekPlugin.pluginEntry.name
        )
    }
}
