/*
 * Parses a schedule response by reading its programs array, handing it to the injected LiveProgram
 * mapper, and wrapping the result in a ProgramSchedule.
 */
package com.selvoro.video.player.internal

import org.json.JSONArray
import org.json.JSONObject

internal class LiveProgramResponseAdapter(

    private val liveProgramJsonAdapter: JsonMapper<LiveProgram>

) : JsonMapper<ProgramSchedule> {

    override fun fromJson(jsonObject: JSONObject): ProgramSchedule? {
        val programs = parsePrograms(jsonObject)
        // A missing or unparsable programs field gives null rather than an empty schedule.
        return programs ?.let { ProgramSchedule(it) }
    }

    override fun fromJsonArray(target: JSONArray): Array<ProgramSchedule>? {
        return null
    }

    private fun parsePrograms(jsonObject: JSONObject): Array<LiveProgram>? {
        // Any exception while reading, such as a programs value that is not an array, becomes null
        // instead of propagating.
        return kotlin.runCatching {
            jsonObject.takeIf { it.has(FIELD_MAIN) } ?.getJSONArray(FIELD_MAIN)
                ?.let { liveProgramJsonAdapter.fromJsonArray(it) }
        }.getOrNull()
    }

    companion object {
        private const val FIELD_MAIN = "programs"
    }
}
