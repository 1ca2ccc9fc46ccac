/*
 * Lists two CDN providers, each paired with a lowercase name string.
 */
package com.selvoro.video.player.internal

internal enum class CdnProvider(val cdnName: String) {
    GLOBO("globo"),
    AKAMAI("akamai");

    companion object
}
