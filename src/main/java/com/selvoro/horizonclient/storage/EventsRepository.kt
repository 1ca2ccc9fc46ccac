/*
 * Keeps a bounded first-in-first-out queue of events that is mirrored to a Storage. Construction
 * loads saved events, register appends and trims from the head, and nextAvailableActions drains
 * from the head. After each change the whole queue is written back. Storage errors are logged and
 * swallowed, so the in-memory queue keeps working even when the saved copy falls behind.
 */
package com.selvoro.horizonclient.storage

import android.util.Log
import com.selvoro.horizonclient.model.Event
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.PriorityBlockingQueue

class EventsRepository(private val storage: Storage<Event>, private val maxEvents: Int) {

    private val events: Queue<Event> = ConcurrentLinkedQueue()

    init {
        // The events property is declared above this block, so it already exists when recover
        // fills it; if recovery fails the repository starts empty.
        recover()
    }

    fun register(vararg actionsToPersist: Event) {
        // Past maxEvents, the oldest events at the head are dropped once the new ones are appended.
        events.addAll(actionsToPersist.toList())
        // With maxEvents 3, two held events plus two registered make four, so one remove runs.
        while (events.size > maxEvents) {
            events.remove()
        }
        persist(events)
    }

    fun nextAvailableActions(limit: Int): List<Event> {
        val pickList: MutableList<Event> = mutableListOf()
        // Each empty poll adds nothing, so the result can be shorter than limit, and a limit of
        // zero or less returns an empty list.
        repeat(limit) {
            events.poll()?.let { item -> pickList.add(item) }
        }

        // Saving after the removals keeps drained events from coming back on the next recover.
        persist(events)

        return pickList
    }

    fun hasAvailableActions(): Boolean = !events.isEmpty()

    fun asList(): MutableList<Event> = events.toMutableList()

    internal fun persist(events: Queue<Event>): Any = try {
        storage.persist(events)
    } catch (e: Throwable) {
        Log.e(this::class.java.simpleName, "failed to persists $events in the internal storage")
    }

    fun size(): Int {
        return events.size
    }

    internal fun recover(): Any = try {
        // storage.recover runs before clear, so a failed read leaves the current events in place.
        val freshItem = PriorityBlockingQueue(storage.recover())
        events.clear()
        events.addAll(freshItem)
    } catch (e: Throwable) {
        Log.e(this::class.java.simpleName, "Failed to recover events from storage ${e.message}.")
    }
}
