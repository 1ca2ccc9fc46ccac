/*
 * Supplies a function that builds a HorizonPlugin for a given Container.
 */
package com.selvoro.video.player.plugin.container.horizon

import io.meltaria.player.components.Container

internal object HorizonPluginFactory : (Container) -> HorizonPlugin {

    override operator fun invoke(container: Container) = HorizonPlugin(container)
}
