/*
 * Asks the process-wide default CookieHandler for the headers that match each request URI, keeps
 * only the Cookie and Cookie2 entries, and appends them to a rebuilt copy of the request before
 * the chain proceeds.
 */
package com.selvoro.video.player.internal

import java.io.IOException
import java.net.CookieHandler
import java.net.URI
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor class for setting of the Cookies in the OkHttp requests.
 */
internal class CookieInterceptor : Interceptor {
    private fun getCookies(uri: URI): Map<String, List<String>> {
        // With no handler installed, the request goes out unchanged.
        val cookieHandler = CookieHandler.getDefault() ?: return emptyMap()

        val headers: Map<String, List<String>>
        try {
            headers = cookieHandler.get(uri, emptyMap())
        } catch (e: IOException) {
            // An IOException from the handler is swallowed, so the request is also sent without
            // cookies.
            return emptyMap()
        }

        val answer = LinkedHashMap<String, List<String>>()
        headers.filterKeys { isCookieKey(it) }
                .forEach { answer[it.key] = it.value }

        return answer
    }

    private fun addHeaders(builder: Request.Builder, key: String, values: List<String>) {
        // addHeader appends, so each value becomes its own header line and any cookie headers
        // already on the request stay.
        values.forEach { builder.addHeader(key, it) }
    }

    private fun isCookieKey(key: String?): Boolean {
        // The match ignores case, so "cookie2" also counts.
        return "Cookie".equals(key, true) || "Cookie2".equals(key, true)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()

        getCookies(request.url().uri())
                .forEach { addHeaders(builder, it.key, it.value) }

        return chain.proceed(builder.build())
    }
}
