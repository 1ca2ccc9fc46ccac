/*
 * Describes an asset by a String key plus a Long expiration time.
 */
package com.selvoro.video.player.internal

interface ExpiringAsset {
    val key: String
    val expirationTime: Long
}
