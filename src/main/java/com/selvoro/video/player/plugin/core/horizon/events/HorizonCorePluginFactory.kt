/*
 * Creates a HorizonCorePlugin for the given core, wrapping the client from
 * HorizonCorePlugin2.provide() in a new HorizonClientWrapper. HorizonCorePlugin.entry registers
 * this object as the factory.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import io.meltaria.player.components.Core

internal object HorizonCorePluginFactory: (Core) -> HorizonCorePlugin {
    override fun invoke(core: Core): HorizonCorePlugin {
        return HorizonCorePlugin(
            core = core,
            horizonClientWrapper = HorizonClientWrapper(
                horizonClient = HorizonCorePlugin2.provide()
            )
        )
    }
}
