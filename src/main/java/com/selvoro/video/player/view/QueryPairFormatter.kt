/*
 * Turns one pair into key=value, running both sides through encodeUrl.
 */
package com.selvoro.video.player.view

internal object QueryPairFormatter {

    fun format(pair: Pair<String, String>): String {
        val (key, value) = pair
        return encodeUrl(key) + "=" + encodeUrl(value)
    }
}
