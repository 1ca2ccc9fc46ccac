/*
 * Converts LiveProgram objects to JSON strings and builds them from org.json objects and arrays.
 */
package com.selvoro.video.player.internal

import org.json.JSONArray
import org.json.JSONObject

/**
 * Maps json object to [LiveProgram] and vice versa.
 */
class JsonEpgMapper: JsonMapper<LiveProgram> {

    /**
     * The output uses camelCase keys taken directly from the LiveProgram properties.
     */
    override fun toJson(target: LiveProgram): String? {
        val jsonObject = JSONObject().apply {
            put("programId", target.programId)
            put("program", target.program)
            put("channelId", target.channelId)
            put("channel", target.channel)
            put("startTime", target.startTime)
            put("endTime", target.endTime)
        }

        return jsonObject.toString()
    }

    /**
     * Program and channel fields are read through optional getters, while getLong throws a
     * JSONException if start_time or end_time is missing or not numeric.
     */
    override fun fromJson(target: JSONObject): LiveProgram {
        return LiveProgram(
                programId = target.getOptionalInt("program_id"),
                program = target.getOptionalString("program"),
                channelId = target.getOptionalInt("channel_id"),
                channel = target.getOptionalString("channel"),
                startTime = target.getLong("start_time"),
                endTime = target.getLong("end_time")
        )
    }

    /**
     * Keeps the input order; an empty array yields an empty result, and a non-object element makes
     * getJSONObject throw.
     */
    override fun fromJsonArray(target: JSONArray): Array<LiveProgram> {
        val array = ArrayList<LiveProgram>()

        val range = (0 until target.length())
        range.asSequence()
                .map(target::getJSONObject)
                .forEach {
                    array.add(fromJson(it))
                }

        return array.toTypedArray()
    }

}
