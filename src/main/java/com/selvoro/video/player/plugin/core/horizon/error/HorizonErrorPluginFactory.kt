/*
 * Builds a HorizonErrorPlugin for a core. Each call wraps the client from
 * HorizonCorePlugin2.provide() in a new HorizonClientWrapper, and HorizonErrorPlugin.entry
 * registers this object as the factory.
 */
package com.selvoro.video.player.plugin.core.horizon.error

import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import io.meltaria.player.components.Core

internal object HorizonErrorPluginFactory: (Core) -> HorizonErrorPlugin  {

    override fun invoke(core: Core): HorizonErrorPlugin {
        return HorizonErrorPlugin(
            core = core,
            horizonClientWrapper = HorizonClientWrapper(HorizonCorePlugin2.provide())
        )
    }
}
