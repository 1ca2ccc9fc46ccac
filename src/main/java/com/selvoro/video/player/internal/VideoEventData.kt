package com.selvoro.video.player.internal

/**
 * A Horizon event: its schema (eventType), the schema's version (eventName) and its properties.
 */
internal interface VideoEventData {
    val eventName: String
    val eventType: String
    val params: Map<String, Any>
}
