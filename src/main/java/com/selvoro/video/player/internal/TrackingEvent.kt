/*
 * Describes a tracking event by name, category and property map.
 */
package com.selvoro.video.player.internal

interface TrackingEvent {
    val name: String

    val properties: Map<String, Any>

    val category: String
}
