/*
 * Core plugin that attaches a source-load listener to each container the first time it becomes
 * active. When a source loads and the core's options carry the offline mime type, it sends a
 * session info request through the event callback. Containers are kept in a weak set, so a
 * container is not registered twice and dropped containers can still be collected. The entry
 * builds the plugin with a callback that wraps HorizonPlugin.horizonClient.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.PlayerMimeType
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import java.util.Collections
import java.util.WeakHashMap

internal class HorizonSessionInfoPlugin(
    core: Core,
    private val horizonClientWrapper: HorizonEventCallback
) : HorizonPlugin(core, "horizonsessioninfoplugin") {

    /**
     * Membership follows Container's equals and hashCode, and WeakHashMap drops entries once a
     * container is otherwise unreachable.
     */
    private val registeredContainers: MutableSet<Container> =
        Collections.newSetFromMap(WeakHashMap<Container, Boolean>())

    init {
        // Each container gets a listener once, the first time it becomes active.
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) {
            // add returns false for a container already seen, so takeIf yields null and no second
            // listener is attached; a null active container is skipped too.
            core.activeContainer?.takeIf { registeredContainers.add(it) }?.let { registerSourceListener(it) }
        }
    }


    companion object {
        val Entry = PluginEntry.Core("horizonsessioninfoofflineplugin") { core ->
            HorizonSessionInfoPlugin(core, HorizonEventCallback(HorizonPlugin.horizonClient))
        }
    }

    // Sends session info only when the source being loaded is offline content
    private fun registerSourceListener(container: Container) {
        container.run {
            listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) {
                // Options are read when each source loads, not at registration, so the check uses
                // whatever options are current then.
                core.options.takeIf {
                    it.mimeType == PlayerMimeType.OFFLINE.value
                }?.run {
                    val horizonSessionRequest =
                        HorizonSessionInfoRequest(
                            activeContainerId,
                            toVideoMetadata(),
                            getPlayerId2(),
                            isDisableAds(),
                            true
                        )
                    // Nothing is sent for any other mime type.
                    horizonClientWrapper.sendEvent(horizonSessionRequest)
                }
            }
        }
    }

}
