/*
 * Parses program schedules from JSON through LiveProgramResponseAdapter backed by JsonEpgMapper.
 * It checks two things: looking up the program that holds a position, and rejecting replies that
 * cannot form a schedule. A program covers start_time up to but not including end_time, and the
 * reply lists the programs out of order.
 */
package com.selvoro.video.player.internal

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpgProgramTest {

    private val adapter = LiveProgramResponseAdapter(JsonEpgMapper())

    /**
     * Gives null when the reply cannot form a schedule, which is why the first test unwraps the
     * result with !!.
     */
    private fun schedule(json: String) = adapter.fromJson(JSONObject(json))

    @Test
    fun theCurrentProgramIsTheOneWhoseTimeHoldsThePosition() {
        val epg = schedule(
            """{"programs": [
                {"program_id": 2, "program": "Second half", "channel_id": 7, "channel": "PFC", "start_time": 4000, "end_time": 7000},
                {"program_id": 1, "program": "First half", "channel_id": 7, "channel": "PFC", "start_time": 1000, "end_time": 4000}
            ]}"""
        )!!
        assertEquals("First half", epg.findProgramAt(1000)?.program)
        assertEquals("First half", epg.findProgramAt(3999)?.program)
        // A program ends where the next starts.
        assertEquals("Second half", epg.findProgramAt(4000)?.program)
        // 7000 is the exclusive end of the last program and 999 comes before the earliest start,
        // so neither position finds a program.
        assertNull(epg.findProgramAt(7000))
        assertNull(epg.findProgramAt(999))
        // The programs are sorted by start, so the last one is the latest.
        assertEquals(2, epg.getLastProgram().programId)
    }

    @Test
    fun aReplyWithoutProgramsOrWithABadProgramGivesNoSchedule() {
        assertNull(schedule("""{"items": []}"""))
        assertNull(schedule("""{"programs": [{"program": "no times"}]}"""))
    }
}
