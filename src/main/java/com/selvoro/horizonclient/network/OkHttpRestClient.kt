/*
 * Implements RestClient on OkHttp. Each call runs synchronously on the calling thread, and use
 * closes the response. Status codes are returned, never thrown, so callers must check them. A
 * missing body becomes empty text, and each given header replaces any earlier one with the same
 * name.
 */
package com.selvoro.horizonclient.network

import java.net.URL
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpRestClient(private val client: OkHttpClient) : RestClient {

    override fun get(url: URL): RestResponse = execute(Request.Builder().url(url).get().build())

    override fun post(url: URL, contentType: String, body: String, headers: Map<String, String>): RestResponse {
        val request = Request.Builder().url(url).post(RequestBody.create(MediaType.parse(contentType), body))
        headers.forEach { (name, value) -> request.header(name, value) }
        return execute(request.build())
    }

    private fun execute(request: Request): RestResponse =
        client.newCall(request).execute().use { response ->
            RestResponse(response.code(), response.body()?.string() ?: "")
        }
}
