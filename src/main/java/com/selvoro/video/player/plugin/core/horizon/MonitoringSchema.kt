package com.selvoro.video.player.plugin.core.horizon

/**
 * A Horizon event: the schema it follows, in which version, and the properties checked against it.
 */
interface MonitoringSchema {
    val schemaName: String
    val schemaVersion: String
    val payload: Map<String, Any>
}
