/*
 * Fetches bitrate limits for a point of presence over HTTP and turns the JSON body into a
 * BitrateCapResponse through the injected mapper. fetchLimits builds the URL, issues a GET, and
 * then either returns the parsed result or throws one of the two nested exceptions. A
 * JSONException raised while building the JSONObject also propagates to the caller.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.network.HttpClient2
import org.json.JSONException
import org.json.JSONObject

internal class BitrateCapApiClient(
    private val httpClient: HttpClient2,
    private val jsonAdapter: JsonMapper<BitrateCapResponse>
) : BitrateCapApi {
    @Throws(ParseFailedException::class, UnsuccessfulResponseException::class, JSONException::class)
    override suspend fun fetchLimits(baseUrl: String, pop: String): BitrateCapResponse {
        val url = buildLimitsUrl(baseUrl, pop)
        val response = httpClient.get(url)
        if (response.isSuccess) {
            // A null result from the mapper is turned into ParseFailedException rather than
            // returned.
            return parseResponse(response.body) ?: throw ParseFailedException()
        } else {
            throw UnsuccessfulResponseException()
        }
    }

    @Throws(JSONException::class)
    private fun parseResponse(json: String?): BitrateCapResponse? {
        return jsonAdapter.fromJson(JSONObject(json))
    }

    private fun buildLimitsUrl(baseUrl: String, pop: String): String {
        return "$baseUrl/limits?pop=$pop"
    }

    class UnsuccessfulResponseException : Exception("Couldn't receive a successful response from BitrateCapApi")
    class ParseFailedException : Exception("Couldn't parse the retrieved data from the Bitrate Cap API")
}
