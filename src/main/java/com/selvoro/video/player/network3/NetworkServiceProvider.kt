/*
 * Builds an OkHttp client with default settings and returns it wrapped in OkHttpTransport as the
 * HttpClient; each call makes a new client.
 */
package com.selvoro.video.player.network3

import com.selvoro.video.player.network.HttpClient
import com.selvoro.video.player.network2.OkHttpTransport
import okhttp3.OkHttpClient

object NetworkServiceProvider {

    fun createNetworkService(): HttpClient {
        val client = OkHttpClient.Builder()
            .build()

        return OkHttpTransport(client)
    }
}
