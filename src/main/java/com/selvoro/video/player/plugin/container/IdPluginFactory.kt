/*
 * Builds a new IdPlugin with its default dependencies for each container passed in.
 */
package com.selvoro.video.player.plugin.container

import io.meltaria.player.components.Container
import io.meltaria.player.plugin.container.ContainerPlugin

internal object IdPluginFactory : (Container) -> ContainerPlugin {
    override fun invoke(container: Container): ContainerPlugin = IdPlugin(container)
}
