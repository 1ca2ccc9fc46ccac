/*
 * Builds the event names to listen for: REQUEST_EXIT_PLAYER's value, which subclasses may change
 * through filterEvents.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.PlayerEvent

abstract class CoreEventsListener {

    fun getEventsToListen(): Set<String> = filterEvents(mutableSetOf(PlayerEvent.REQUEST_EXIT_PLAYER.value))

    open fun filterEvents(coreEventsToListen: MutableSet<String>): Set<String> = coreEventsToListen

}
