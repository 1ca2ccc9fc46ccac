/*
 * Listeners put the event names they want into a set; defaultEvents collects them, starting from
 * an empty set.
 */
package com.selvoro.video.player.events2

interface CoreEventListener {
    fun addCoreEvents(coreEventsToListen: MutableSet<String>): Set<String>

    object CoreEventListenerDefaults {
        fun defaultEvents(listener: CoreEventListener): Set<String> {
            return listener.addCoreEvents(mutableSetOf())
        }
    }
}
