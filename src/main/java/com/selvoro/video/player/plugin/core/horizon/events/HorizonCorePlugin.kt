/*
 * Relays a fixed set of core UI events, covering fullscreen, scrubbing, quick-seek hints, modal
 * panels and settings, to dispatchEvent under the same event name. Each event name is paired with
 * an optional parameter, which is sent along with it. One core listener per pair is registered
 * during construction, and this class never removes them.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent

class HorizonCorePlugin(
    core: Core,
    horizonClientWrapper: HorizonClientWrapper,
) :
    HorizonEventPlugin(
        core = core,
        horizonClientWrapper = horizonClientWrapper,
        name = "horizoncoreplugin"
    ) {

    /**
     * Only the fullscreen events carry a parameter, "true" on enter and "false" on exit; all
     * others send null. Adding a pair here is enough to forward a new core event.
     */
    private val eventPairs: List<Pair<String, String?>> = listOf(
        InternalEvent.DID_ENTER_FULLSCREEN.value to true.toString(),
        InternalEvent.DID_EXIT_FULLSCREEN.value to false.toString(),
        PlayerInternalEvent.WILL_BEGIN_SCRUBBING.value to null,
        PlayerInternalEvent.DID_FINISH_SCRUBBING.value to null,
        PlayerInternalEvent.WILL_SHOW_QUICK_SEEK_HINT.value to null,
        PlayerInternalEvent.WILL_HIDE_QUICK_SEEK_HINT.value to null,
        InternalEvent.DID_OPEN_MODAL_PANEL.value to null,
        InternalEvent.DID_CLOSE_MODAL_PANEL.value to null,
        PlayerInternalEvent.DID_OPEN_SETTINGS.value to null,
        PlayerInternalEvent.DID_CLOSE_SETTINGS.value to null
    )

    init {
        // This runs after eventPairs is initialized only because its declaration comes first.
        // Moving the init block above it would iterate an uninitialized list.
        subscribeToPlaybackChanges(core)
    }

    private fun subscribeToPlaybackChanges(core: Core) {
        eventPairs.forEach { (eventName, param) ->
            listenTo(core, eventName) {
                // Each lambda captures its own eventName and param from the destructured pair.
                dispatchEvent(eventName, param)
            }
        }
    }

    companion object {
        val entry = PluginEntry.Core(
            "horizoncoreplugin",
            HorizonCorePluginFactory
        )
    }
}
