package com.selvoro.video.player.internal

import java.util.UUID

/**
 * The session-info event of one video session: which video plays in which player, with ads
 * disabled or not, and whether the content plays offline.
 */
internal class HorizonSessionInfoRequest(
    private val videoSessionId: String?,
    private val videoInfo: VideoInfo,
    private val playerId: String,
    private val adsDisabled: Boolean,
    private val offline: Boolean
) : VideoEventData {

    override val eventName = "1.1"
    override val eventType = "player-session-info"

    override val params: Map<String, Any> = mapOf(
        "playerId" to playerId,
        "videoSessionId" to (videoSessionId ?: UUID.randomUUID().toString()),
        "videoId" to videoInfo.videoId,
        "kind" to videoInfo.kind,
        // Live streams have no fixed length.
        "duration" to if (videoInfo.isLive) -1 else videoInfo.duration,
        "subscriberOnly" to videoInfo.isSubscriberOnly,
        "encrypted" to videoInfo.isDrm,
        "adsDisabled" to adsDisabled,
        "offline" to offline,
        "playback" to "exoplayerplayback"
    )
}
