/*
 * Describes an error event of type "player-errors", version name "1.1". The params map carries the
 * player and session ids, message and level, with the code prefixed as "android:code".
 */
package com.selvoro.video.player.internal

data class HorizonErrorSchema(
    private val videoSessionId: String,
    private val playerId: String,
    private val code: String,
    private val message: String,
    private val level: String = "unknown"
) : VideoEventData {
    override val eventType: String = "player-errors"
    override val eventName: String = "1.1"

    /**
     * The map is built once at construction. Level falls back to "unknown" when omitted.
     */
    override val params: Map<String, String> =
        mutableMapOf(
            "playerId" to playerId,
            "videoSessionId" to videoSessionId,
            "code" to "android"+":"+code,
            "message" to message,
            "level" to level
        )
}
