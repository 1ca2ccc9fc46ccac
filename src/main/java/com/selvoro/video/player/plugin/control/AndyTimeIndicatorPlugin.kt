/*
 * Exposes the base time indicator plugin under the name "timeIndicator", adding no behaviour of
 * its own.
 */
package com.selvoro.video.player.plugin.control

import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.TimeIndicatorPlugin

open class AndyTimeIndicatorPlugin(core: Core) : TimeIndicatorPlugin(core) {
    companion object {
        const val name = "timeIndicator"
        /**
         * Registers this class's constructor as the factory for that name.
         */
        val entry = PluginEntry.Core(
            name,
            ::AndyTimeIndicatorPlugin
        )
    }
}
