/*
 * Builds a query string by joining each formatted pair with ampersands, in map order.
 */
package com.selvoro.video.player.view

internal fun Map<String, String>.joinToEncodedString(): String =
    this.toList().joinToString(separator = "&", transform = QueryPairFormatter::format)
