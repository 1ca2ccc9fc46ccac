/*
 * Builds a HorizonContainerPlugin for a core. It gives the plugin a new HorizonClientWrapper
 * around the client from HorizonCorePlugin2.provide(), plus a new JsonEpgMapper that serializes
 * live programs to JSON.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import com.selvoro.video.player.internal.JsonEpgMapper
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import io.meltaria.player.components.Core

internal object HorizonContainerPluginFactory: (Core) -> HorizonContainerPlugin {
    override fun invoke(core: Core): HorizonContainerPlugin {
        return HorizonContainerPlugin(
            core = core,
            horizonClientWrapper = HorizonClientWrapper(HorizonCorePlugin2.provide()),
            jsonAdapter = JsonEpgMapper()
        )
    }
}
