/*
 * Core plugin that, before each source load, resets the active container's metrics session. The
 * session is a fresh MetricsSession when core options report the VIDEO_ID and OFFLINE mime-type
 * check as true, and null otherwise. The companion entry registers the plugin under the same name
 * passed to CorePlugin.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.PlayerMimeType
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

internal class MetricsSessionPlugin(core: Core) : CorePlugin(core, name = "MetricsSessionPlugin") {

    companion object {
        val entry = PluginEntry.Core(
            name = "MetricsSessionPlugin",
            factory = { core -> MetricsSessionPlugin(core) }
        )
    }

    init {
        listenTo(core, InternalEvent.WILL_LOAD_SOURCE.value) {
            // With no active container, nothing is updated.
            core.activeContainer?.updateSession()
        }
    }

    private fun Container.updateSession() {
        // A new session replaces any earlier one on every load, so metrics never carry over
        // between sources.
        sharedData.metricsSession = if (isOfflineContent()) MetricsSession() else null
    }

    private fun isOfflineContent() = core.options.hasMimeType(PlayerMimeType.VIDEO_ID, PlayerMimeType.OFFLINE)
}
