package com.selvoro.video.player.internal

/**
 * Pairs a lookup key with an expiration time held as a Long.
 */
interface ExpiringAsset {
    fun getKey(): String
    fun getExpirationTime(): Long
}
