/*
 * Packs one player event into the parameter map that is reported as a player-events video event.
 */
package com.selvoro.video.player.internal

internal data class HorizonEventSchema(
    private val videoSessionId: String?,
    private val event: String,
    val value: String?,
    private val playHeadTime: Int?,
    private val counter: Int,
    private val subject: String?
) : VideoEventData {

    override val eventName = "2.1"
    override val eventType = "player-events"
    /**
     * Null fields get fixed defaults: an empty session id, subject "unknown" and playhead -1. The
     * value entry is added only when it is non-empty.
     */
    override val params: Map<String, Any> = run {
        val map = mutableMapOf<String, Any>(
            "videoSessionId" to (videoSessionId ?: ""),
            "subject" to (subject ?: "unknown"),
            "event" to event,
            "playheadTime" to (playHeadTime ?: -1),
            "counter" to counter)
        if (!value.isNullOrEmpty()) {
            map["value"] = value
        }

        map
    }
}
