/*
 * Function object that builds a CuepointPlugin for a Container. Calling invoke or create gives the
 * same result.
 */
package com.selvoro.video.player.plugin.container

import io.meltaria.player.components.Container

internal object CuepointPluginFactory : (Container) -> CuepointPlugin {
    override fun invoke(container: Container) = create(container)
    fun create(container: Container) = CuepointPlugin(container)
}
