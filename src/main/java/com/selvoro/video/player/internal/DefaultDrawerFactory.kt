/*
 * Builds a DrawerPresenter for a drawer plugin through the DrawerComponentFactory interface,
 * passing only the plugin to the presenter.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.plugin.core.drawer.DrawerPlugin
import io.meltaria.player.components.Core

class DefaultDrawerFactory : DrawerComponentFactory {
    override fun createDrawerComponent(drawerPlugin: DrawerPlugin, core: Core): DrawerPresenter {
        return DrawerPresenter(drawerPlugin)
    }
}
