package com.selvoro.video.player.internal

import com.selvoro.video.player.network.HttpClient2
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GET on the IO dispatcher. Cookies come from the default CookieHandler that HttpClient2.init
 * installs; an error status is returned with its body, and only a failed connection throws.
 */
internal suspend fun HttpClient2.get(url: String): Response = sendRequest(url, emptyMap())

internal suspend fun HttpClient2.sendRequest(url: String, headers: Map<String, String>): Response =
    withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            HttpClient2.getUserAgent()?.let { connection.setRequestProperty("User-agent", it) }
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            Response(HttpStatus.fromCode(status), stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            connection.disconnect()
        }
    }
