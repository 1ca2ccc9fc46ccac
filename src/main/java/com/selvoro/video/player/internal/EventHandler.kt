/*
 * Contract for a named receiver of event data with nullable string values.
 */
package com.selvoro.video.player.internal

internal interface EventHandler {
    val name: String
    fun handleEvent(eventData: Map<String, String?>)
}
