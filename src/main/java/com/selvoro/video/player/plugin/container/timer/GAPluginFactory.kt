/*
 * Builds one GAPlugin per container, creating its GaTrackerGroup from the application context and
 * the container's player and product UA values. The plugin keeps its default clock. invoke lets
 * this object serve as the function that PluginEntry.Container receives.
 */
package com.selvoro.video.player.plugin.container.timer

import com.selvoro.video.player.internal.playerUA
import com.selvoro.video.player.internal.productUA
import io.meltaria.player.base.BaseObject
import io.meltaria.player.components.Container

internal object GAPluginFactory : (Container) -> GAPlugin {
    private fun create(container: Container): GAPlugin {
        val factory = GaTrackerGroup.FACTORY
        val appContext = BaseObject.applicationContext
        val gaService = factory.create(appContext,
                container.playerUA(),
                container.productUA()
        )
        return GAPlugin(container = container, gaService = gaService)
    }

    override fun invoke (container: Container): GAPlugin = create(container)
}
