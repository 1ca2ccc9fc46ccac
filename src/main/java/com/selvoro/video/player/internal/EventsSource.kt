/*
 * Declares a suspending lookup of one transmission's program schedule within a time window.
 */
package com.selvoro.video.player.internal

internal interface EventsSource {
    suspend fun fetchEvents(
        transmissionId: Int,
        timeWindow: LongRange
    ): ProgramSchedule
}
