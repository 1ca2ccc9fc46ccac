/*
 * Relays ad lifecycle events from whichever playback is active as plugin events. Whenever the core
 * reports a new active playback, each listed ad event is subscribed on that playback and
 * re-dispatched under the same name with no payload, and the listener ids are kept in the
 * inherited subscribedEvents.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry

class HorizonDFPPlugin(
    core: Core,
    horizonClientWrapper: HorizonClientWrapper
) : HorizonEventPlugin(core, horizonClientWrapper, "HorizonDFPPlugin") {

    /**
     * Each name is both the playback event listened for and the name passed to dispatchEvent.
     */
    private val events = listOf(
        PlayerEvent.DID_LOAD_AD.value,
        PlayerEvent.PLAYING_AD.value,
        PlayerEvent.DFP_WILL_REMOVE_AD_CONTENT.value,
        PlayerEvent.DID_COMPLETE_ALL_ADS.value,
        PlayerEvent.DID_RESUME_AD.value,
        PlayerEvent.DID_PAUSE_AD.value,
        PlayerEvent.DID_CLICK_AD.value,
        PlayerEvent.DID_SKIP_AD.value,
        PlayerEvent.DFP_DID_RESUME_CONTENT.value,
        PlayerEvent.DFP_DID_PAUSE_CONTENT.value
    )

    init {
        // With no active playback at this moment, nothing is subscribed until a later change.
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            core.activePlayback?.onPlaybackChanged()
        }
    }

    // Forwards every ad event of the new playback and keeps the listener ids
    private fun Playback.onPlaybackChanged() {
        events.forEach { event ->
            subscribedEvents.add(listenTo(this, event) { dispatchEvent(event) })
        }
    }

    companion object {
        /**
         * Builds one plugin per core, each with its own wrapper around the client from
         * HorizonCorePlugin2.provide().
         */
        val entry = PluginEntry.Core("HorizonDFPPlugin") { core: Core ->
            HorizonDFPPlugin(
                core = core,
                horizonClientWrapper = HorizonClientWrapper(
                    horizonClient = HorizonCorePlugin2.provide()
                )
            )
        }
    }
}
