/*
 * HTTP GET and POST returning a status code and body text. Transport failures surface as
 * IOException.
 */
package com.selvoro.horizonclient.network

import java.io.IOException
import java.net.URL

interface RestClient {
    @Throws(IOException::class)
    fun get(url: URL): RestResponse

    @Throws(IOException::class)
    fun post(url: URL, contentType: String, body: String, headers: Map<String, String>): RestResponse
}
