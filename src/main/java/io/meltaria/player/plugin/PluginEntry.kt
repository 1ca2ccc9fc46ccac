package io.meltaria.player.plugin

import io.meltaria.player.plugin.container.ContainerPlugin
import io.meltaria.player.plugin.core.CorePlugin

/**
 * What the Loader keeps for a registered plugin: its name and how to build it for a core or for a
 * container.
 */
sealed class PluginEntry(val name: String) {

    class Core(
        name: String,
        val factory: (io.meltaria.player.components.Core) -> CorePlugin
    ) : PluginEntry(name)

    class Container(
        name: String,
        val factory: (io.meltaria.player.components.Container) -> ContainerPlugin
    ) : PluginEntry(name)
}
