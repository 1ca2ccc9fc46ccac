package com.selvoro.video.player.internal

import java.net.URI

internal object UrlUtils {
    /**
     * The address without its query and fragment, where tokens travel.
     */
    fun sanitize(url: String): String = url.substringBefore('#').substringBefore('?')

    /**
     * The host of the address, or the address itself when it has none.
     */
    fun normalize(url: String): String = runCatching { URI(url).host }.getOrNull() ?: url
}
