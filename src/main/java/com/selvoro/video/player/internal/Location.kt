/*
 * Immutable latitude and longitude pair with value-based equality and copying.
 */
package com.selvoro.video.player.internal

data class Location(
    val latitude: Double,
    val longitude: Double
)
