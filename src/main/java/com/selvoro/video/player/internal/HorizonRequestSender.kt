/*
 * Sends a request to baseUrl plus a request type, with params as a URL-encoded query string and
 * the cookie parsed into headers for the HTTP client.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.network.HttpClient2
import java.net.URLEncoder

internal class HorizonRequestSender(private val httpClient: HttpClient2,
                                    private val baseUrl: String): RequestSender {

    private fun buildRequestUrl(params: Map<String, Any?>, requestType: String): String {
        // Each value is turned into a string before encoding, so null becomes "null". reduce joins
        // the pairs with & and throws on an empty map.
        val queryString = params
                .map { (field, value) -> "$field=${URLEncoder.encode("$value", "UTF-8")}" }
                .reduce { acc, item -> "$acc&$item" }

        return "$baseUrl$requestType?$queryString".also { AppLogger.debug("Horizon url", it) }
    }

    /**
     * Pairs neighbouring pieces split on =, so "a=b" gives a→b and "a=b=c" also adds b→c. A null
     * cookie gives no headers.
     */
    private fun parseCookie(cookie: String?): Map<String, String> =
            cookie?.split("=")
                  ?.zipWithNext()
                  ?.toMap()
                  ?: emptyMap()

    override suspend fun sendRequest(cookie: String?,
                                     params: Map<String, Any?>,
                                     requestType: String) {
        httpClient.sendRequest(buildRequestUrl(params, requestType),
                               headers = parseCookie(cookie))
    }
}
