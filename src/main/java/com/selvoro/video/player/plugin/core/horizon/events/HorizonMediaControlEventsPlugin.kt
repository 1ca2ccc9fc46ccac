/*
 * Relays media control interactions from the core and from the active container as plugin events,
 * each with an optional string value. Every event is paired with an extractor that reads that
 * value from the event's bundle; a null bundle yields a null value. Core listeners are bound once
 * at construction. Container listeners are rebound on every active-container change, and the
 * previous ids are dropped first.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import android.os.Bundle
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.PlayerEventData
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import com.selvoro.video.player.plugin.core.util.HalfComparator
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.base.InternalEventData
import io.meltaria.player.components.Core
import io.meltaria.player.components.Orientation
import io.meltaria.player.plugin.PluginEntry
import java.util.Locale
import kotlin.reflect.KFunction

class HorizonMediaControlEventsPlugin(
    core: Core,
    horizonClientWrapper: HorizonClientWrapper
) : HorizonEventPlugin(core, horizonClientWrapper, "HorizonMediaControlEventsPlugin") {
    // Ids of the listeners registered on the active container
    private val listenedEvents = mutableListOf<String>()
    /**
     * Events read from the active container; extractNothing makes an event carry no value.
     */
    private val containerEventList: List<Pair<String, KFunction<String?>>> = listOf(
        InternalEvent.DID_QUICK_SEEK.value to ::extractNothing,
        PlayerEvent.SKIP_BUTTON_CLICKED.value to ::extractSkipButtonLabel,
        PlayerEvent.WILL_SKIP_RECAP.value to ::extractNothing
    )
    /**
     * Events read from the core itself; they stay bound for the plugin's lifetime.
     */
    private val coreEventList: List<Pair<String, KFunction<String?>>> = listOf(
        Event.DID_CHANGE_SCREEN_ORIENTATION.value to ::extractOrientation,
        io.meltaria.player.base.InternalEvent.DID_DOUBLE_TOUCH_MEDIA_CONTROL.value to ::extractPosition
    )

    init {
        bindCoreEvents()
    }

    private fun extractNothing(bundle: Bundle): String? = null

    /**
     * Lowercases the Orientation's name with Locale.ROOT so the result does not vary with device
     * language; a missing entry gives null.
     */
    private fun extractOrientation(bundle: Bundle): String? =
        (bundle.get(EventData.ORIENTATION.value) as Orientation?)?.name?.lowercase(Locale.ROOT)

    /**
     * Missing keys read as 0 from Bundle, and toInt truncates the touch position, so 539.9 becomes
     * 539 before the half test.
     */
    private fun extractPosition(bundle: Bundle): String {
        val width = bundle.getInt(InternalEventData.WIDTH.value)
        val touchX = bundle.getFloat(InternalEventData.TOUCH_X_AXIS.value).toInt()
        return if (HalfComparator.isLeftHalf(width, touchX)) "left" else "right"
    }

    /**
     * Maps the button label to a localized string resource; any other or missing label gives null.
     */
    private fun extractSkipButtonLabel(bundle: Bundle): String? =
        when (bundle.getString(PlayerEventData.SKIP_BUTTON_LABEL.value)) {
            "skipOpeningButton" -> applicationContext.getString(R.string.skip_intro)
            "skipRecapButton" -> applicationContext.getString(R.string.skip_recap)
            else -> null
        }

    private fun bindCoreEvents() {
        for ((event, function) in coreEventList) {
            // The extractor runs inside the listener, so each value is computed from that event's
            // own bundle.
            listenTo(core, event) { bundle ->
                // The stored references take a Bundle and return the event value
                @Suppress("UNCHECKED_CAST")
                dispatchEvent(event, bundle?.let { (function as (Bundle) -> String?)(it) })
            }
        }
        // Container listeners cannot be bound once, since the container they attach to changes.
        listenTo(core, io.meltaria.player.base.InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) {
            bindContainerEvents()
        }
    }

    // Moves the container listeners to the newly active container
    private fun bindContainerEvents() {
        // Without this step, listeners on the previous container would keep firing and their ids
        // would pile up.
        unbindContainerEvents()
        // mapNotNull drops the null results of on() when there is no active container, so the list
        // holds only real listener ids.
        listenedEvents += containerEventList.mapNotNull { (event, function) ->
            core.activeContainer?.on(event) { bundle ->
                @Suppress("UNCHECKED_CAST")
                dispatchEvent(event, bundle?.let { (function as (Bundle) -> String?)(it) })
            }
        }
    }

    private fun unbindContainerEvents() {
        // Clearing after stopping keeps the next unbind from stopping the same ids again.
        listenedEvents.forEach { stopListening(it) }
        listenedEvents.clear()
    }

    companion object {
        val entry = PluginEntry.Core("HorizonMediaControlEventsPlugin") { core: Core ->
            HorizonMediaControlEventsPlugin(
                core = core,
                horizonClientWrapper = HorizonClientWrapper(
                    horizonClient = HorizonCorePlugin2.provide()
                )
            )
        }
    }
}
