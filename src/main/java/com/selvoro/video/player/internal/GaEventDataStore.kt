/*
 * Keeps a persisted list of event maps and stamps each with the time it was appended. One read
 * hands back only the events from the last four hours and empties the store. Both operations run
 * under one mutex, so their load-modify-save steps never interleave and concurrent appends cannot
 * overwrite each other.
 */
package com.selvoro.video.player.internal

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class GaEventDataStore(
    context: Context,
    private val clock: () -> Long = ::andySystemClock,
    private val storage: ObjectStore<MutableList<MutableMap<String, String>>> = FileObjectStore(context, STORE_FILENAME)
) {

    suspend fun appendEvent(eventData: Map<String, String>) {
        lock.withLock {
            val storedEvents = storage.load() ?: mutableListOf()
            val newEventData = eventData.toMutableMap()
            // Any value the caller put under the timestamp key is overwritten.
            newEventData[TIMESTAMP_KEY] = clock().toString()
            storedEvents.add(newEventData)
            storage.save(storedEvents.toMutableList())
        }
    }

    // Returns the events stored within the last hours and clears the store.
    suspend fun loadRecentEvents(): List<Map<String, String>> {
        lock.withLock {
            val storedEvents = storage.load()
            // Deleting before filtering means older events are discarded for good rather than kept
            // for a later read.
            storage.delete()
            val recentEvents = storedEvents?.filterTo(mutableListOf()) { eventData ->
                eventData.isRecent()
            }
            recentEvents?.forEach { eventData ->
                eventData.remove(TIMESTAMP_KEY)
            }
            return recentEvents ?: emptyList()
        }
    }

    private fun Map<String, String>.isRecent(): Boolean {
        // A map without a timestamp counts as not recent; a non-numeric one makes toLong throw.
        val eventTimestamp = get(TIMESTAMP_KEY)?.toLong() ?: return false
        // Four hours is 14,400,000 ms, so at clock 20,000,000 an event stamped 6,000,000 is kept
        // (difference 14,000,000).
        return clock() - eventTimestamp <= TimeUnit.HOURS.toMillis(HOURS_DIFF)
    }

    companion object {

        const val TIMESTAMP_KEY = "et"

        const val STORE_FILENAME = "ga-event-data.bin"

        const val HOURS_DIFF = 4L
    }

    private val lock = Mutex()
}
