package com.selvoro.video.player.internal

import com.selvoro.video.player.plugin.core.drawer.DrawerPlugin
import io.meltaria.player.components.Core

/**
 * A factory interface for creating a PlaybackController for the drawer plugin.
 */
interface DrawerComponentFactory {
  /**
   * Receives the drawer plugin together with the Core it runs in.
   */
  fun createDrawerComponent(drawerPlugin: DrawerPlugin, core: Core): PlaybackController
}
