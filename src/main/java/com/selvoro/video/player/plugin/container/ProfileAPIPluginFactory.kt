/*
 * Factory object handed to PluginEntry.Container; each invocation builds a fresh ProfileAPIPlugin
 * for the given container.
 */
package com.selvoro.video.player.plugin.container

import io.meltaria.player.components.Container

internal object ProfileAPIPluginFactory: (Container) -> ProfileAPIPlugin {
  override fun invoke(container: Container) = ProfileAPIPlugin(
      container = container
  )
}
