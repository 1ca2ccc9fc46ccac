/*
 * The HttpClient backed by the given OkHttpClient, which stays readable as client.
 */
package com.selvoro.video.player.network2

import com.selvoro.video.player.network.HttpClient
import okhttp3.OkHttpClient

class OkHttpTransport(val client: OkHttpClient) : HttpClient
