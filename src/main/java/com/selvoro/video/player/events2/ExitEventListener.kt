/*
 * Listens for the exit-player request alone: listenedEvents passes an empty set through
 * addCoreEvents, which adds that event's value and returns the same set.
 */
package com.selvoro.video.player.events2

import com.selvoro.video.player.base.PlayerEvent

class ExitEventListener : CoreEventListener {
    fun listenedEvents(): Set<String> {
        return CoreEventListener.CoreEventListenerDefaults.defaultEvents(this)
    }

    override fun addCoreEvents(coreEventsToListen: MutableSet<String>) =
        coreEventsToListen.apply {
            add(PlayerEvent.REQUEST_EXIT_PLAYER.value)
        }
}
