/*
 * Lists the environments, each with the track host that schema URLs are built from.
 */
package com.selvoro.horizonclient.config

enum class HorizonEnvironment(private val horizonTrackHost: String) {
    PRODUCTION("https://horizon.media.example");

    fun getHorizonTrackHost() = horizonTrackHost
}
