/*
 * Builds the default set of core event names to listen for, passing it through an overridable
 * filter hook.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.PlayerEvent
import io.meltaria.player.base.Event

internal abstract class CoreEventsProvider {
    /**
     * Returns the given set unchanged; subclasses can override this to add or remove names.
     */
    open fun filterCoreEvents( coreEventsToListen: MutableSet<String> ): MutableSet<String>  {
        return coreEventsToListen
    }

        val defaultCoreEvents: Set<String>
            get() = filterCoreEvents(
                mutableSetOf(
                    PlayerEvent.AUTHORIZED.value,
                    Event.DID_UPDATE_POSTER.value,
                    Event.REQUEST_POSTER_UPDATE.value
                )
            )
}
