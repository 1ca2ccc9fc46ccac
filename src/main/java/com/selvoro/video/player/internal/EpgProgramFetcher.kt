/*
 * Fetches the program schedule for a transmission and a time window from the EPG HTTP API, then
 * turns the JSON body into a ProgramSchedule with the supplied JsonMapper.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.network.HttpClient2
import org.json.JSONException
import org.json.JSONObject
import kotlin.ranges.LongRange

internal class EpgProgramFetcher(
    private val jsonAdapter: JsonMapper<ProgramSchedule>,
    private val httpClient: HttpClient2,
    endpoint: String = "https://epg-api.video.example"
) : EventsSource {

    private val endpointUrl = "$endpoint/v2/programs/"

    /**
     * A non-success response throws EpgConnectionException. A body that the mapper turns into null
     * throws EpgParseException, while malformed JSON propagates as JSONException from
     * parseResponse.
     */
    override suspend fun fetchEvents(transmissionId: Int, timeWindow: LongRange): ProgramSchedule {
        val result = httpClient.get(buildUrl(transmissionId, timeWindow))
        if (!result.isSuccess) throw EpgConnectionException()
        return parseResponse(result.body) ?: throw EpgParseException()
    }

    @Throws(JSONException::class)
    private fun parseResponse(json: String): ProgramSchedule? = jsonAdapter.fromJson(JSONObject(json))

    /**
     * Both ends of the range are sent as they are, so 100..200 becomes
     * start_time=100&end_time=200.
     */
    private fun buildUrl(transmissionId: Int, timeWindow: LongRange) =
        "$endpointUrl?transmission_id=$transmissionId&start_time=${timeWindow.first}&end_time=${timeWindow.last}"

    class EpgParseException :
        Exception("Couldn't parse the retrieved data from the EPG API for the provided arguments")

    class EpgConnectionException :
        Exception("Couldn't connect and retrieve data from the EPG API for the provided arguments")
}
