/*
 * Defines the monitoring payload for one player error, sent under schema "player-errors", version
 * "1.1".
 */
package com.selvoro.video.player.plugin.core.horizon.error

import com.selvoro.video.player.plugin.core.horizon.MonitoringSchema

internal data class HorizonErrorSchema(
    private val videoSessionId: String,
    private val playerId: String,
    private val code: String,
    private val message: String,
    private val level: String = "unknown"
): MonitoringSchema {

    override val schemaName: String = "player-errors"
    override val schemaVersion: String = "1.1"

    /**
     * The map is filled once, when the object is built, with code prefixed. For example, code "42"
     * is stored as "android:42", and level is "unknown" unless a value is given.
     */
    private val properties = mutableMapOf(
        "playerId" to playerId,
        "videoSessionId" to videoSessionId,
        "code" to "android:$code",
        "message" to message,
        "level" to level,
    )

    override val payload: Map<String, String>
        get() = properties
}
