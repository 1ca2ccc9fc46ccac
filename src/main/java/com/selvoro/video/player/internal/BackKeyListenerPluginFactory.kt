/*
 * Builds a BackKeyListenerPlugin with its default clock for the given core.
 */
package com.selvoro.video.player.internal

import io.meltaria.player.components.Core
import io.meltaria.player.plugin.core.CorePlugin

internal object BackKeyListenerPluginFactory : (Core) -> CorePlugin {
    override fun invoke(core: Core) = BackKeyListenerPlugin(core)
}
