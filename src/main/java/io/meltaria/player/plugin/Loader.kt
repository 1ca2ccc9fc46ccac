package io.meltaria.player.plugin

import io.meltaria.player.base.Options
import io.meltaria.player.components.Container
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry
import io.meltaria.player.playback.ExoPlayerPlayback
import io.meltaria.player.plugin.container.ContainerPlugin
import io.meltaria.player.plugin.control.FullscreenButton
import io.meltaria.player.plugin.control.MediaControl
import io.meltaria.player.plugin.control.PlayButton
import io.meltaria.player.plugin.control.SeekbarPlugin
import io.meltaria.player.plugin.control.TimeIndicatorPlugin
import io.meltaria.player.plugin.core.CorePlugin

/**
 * The registry of plugins and playbacks. It starts with the built-in media control and the
 * ExoPlayer playback; registering an entry under a name already taken replaces that entry in
 * place.
 */
object Loader {

    private val plugins = linkedMapOf<String, PluginEntry>()
    private val playbacks = mutableListOf<PlaybackEntry>()

    init {
        listOf(MediaControl.entry, PlayButton.entry, SeekbarPlugin.entry, TimeIndicatorPlugin.entry, FullscreenButton.entry).forEach { register(it) }
        register(ExoPlayerPlayback.entry)
    }

    @Synchronized
    fun register(entry: PluginEntry): Boolean {
        plugins[entry.name] = entry
        return true
    }

    @Synchronized
    fun register(entry: PlaybackEntry): Boolean {
        val index = playbacks.indexOfFirst { it.name == entry.name }
        if (index >= 0) playbacks[index] = entry else playbacks.add(entry)
        return true
    }

    @Synchronized
    fun unregisterPlugin(name: String): Boolean = plugins.remove(name) != null

    @Synchronized
    internal fun loadPlugins(core: Core): List<CorePlugin> =
        plugins.values.filterIsInstance<PluginEntry.Core>().map { it.factory(core) }

    @Synchronized
    internal fun loadPlugins(container: Container): List<ContainerPlugin> =
        plugins.values.filterIsInstance<PluginEntry.Container>().map { it.factory(container) }

    /**
     * The first registered playback that supports the source builds it; null when none does.
     */
    @Synchronized
    internal fun loadPlayback(source: String, mimeType: String?, options: Options): Playback? =
        playbacks.firstOrNull { it.supportsSource(source, mimeType) }?.factory?.invoke(source, mimeType, options)
}
