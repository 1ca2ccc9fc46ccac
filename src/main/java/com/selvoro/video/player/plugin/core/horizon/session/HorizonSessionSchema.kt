/*
 * Holds the payload of a "player-session-info" message at version "1.1", built from a VideoInfo
 * plus a session id and a player id. The payload is rebuilt on every read, so a fallback session
 * id can differ from one read to the next.
 */
package com.selvoro.video.player.plugin.core.horizon.session

import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.core.horizon.MonitoringSchema
import java.util.UUID

internal data class HorizonSessionSchema(
    private val videoSessionId: String?,
    private val videoInfo: VideoInfo,
    private val playerId: String
) : MonitoringSchema {

    override val schemaName: String
        get() = "player-session-info"
    override val schemaVersion: String
        get() = "1.1"
    /**
     * cdn falls back to an empty string when the resource or its cdn is null, and "playback" and
     * "muted" are fixed values.
     */
    override val payload: Map<String, Any>
        get() {

            return mutableMapOf(
                "playerId" to playerId,
                "videoSessionId" to resolveVideoSessionId(),
                "videoId" to videoInfo.videoId,
                "programId" to videoInfo.programId,
                "channelId" to videoInfo.channelId,
                "kind" to videoInfo.kind,
                "duration" to resolveDuration(),
                "encrypted" to videoInfo.isDrm,
                "subscriberOnly" to videoInfo.isSubscriberOnly,
                "adult" to videoInfo.adultRestriction,
                "cdn" to videoInfo.resource?.cdn.orEmpty(),
                "playback" to "exoplayerplayback",
                "muted" to false
            ).apply {
                // The "signal" key is added only when a poster URL exists, which is why the map is
                // mutable.
                videoInfo.playbackInfo?.posterUrl?.let {
                    set("signal", it)
                }
            }
        }

    private fun resolveVideoSessionId(): String {
        // When the session id is null, each call, and so each payload read, produces a new random
        // UUID.
        return videoSessionId ?: UUID.randomUUID().toString()
    }

    private fun resolveDuration(): Int {
        return when (videoInfo.isLive) {
            // Live videos report -1 in place of a duration, while a non-live video with a duration
            // of 120 reports 120.
            true -> -1
            else -> videoInfo.duration
        }
    }
}
