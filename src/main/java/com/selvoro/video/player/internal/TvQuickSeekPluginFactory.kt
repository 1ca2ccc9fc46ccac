/*
 * Creates a TvQuickSeekPlugin for a core, using its default timer and calculator.
 */
package com.selvoro.video.player.internal

import io.meltaria.player.components.Core
import io.meltaria.player.plugin.core.CorePlugin

internal object TvQuickSeekPluginFactory : (Core) -> CorePlugin {
    override fun invoke(core: Core): CorePlugin = TvQuickSeekPlugin(core)
}
