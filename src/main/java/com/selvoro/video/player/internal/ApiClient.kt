package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.VideoSessionResponse2.Metadata

/**
 * Loads the video session of one video id: its metadata and the resources it can be played from.
 */
internal interface ApiClient {

    /**
     * Every failure comes back as SessionError, with the metadata when it was already loaded.
     */
    sealed class SessionOutcome {
        class SessionLoaded(val session: VideoSessionResponse2, val metrics: SessionMetadata) : SessionOutcome()

        class SessionError(
            val error: PlayerError,
            val metadata: Metadata? = null,
            val metrics: SessionMetadata = SessionMetadata(emptyList(), false)
        ) : SessionOutcome()
    }

    suspend fun fetchVideo(
        mediaId: Long,
        platformId: PlayerPlatform,
        platformVersion: String,
        drmScheme: DrmType,
        sessionId: String,
        deviceId: String,
        serviceId: QualityLevel,
        showVrContent: Boolean,
        location: Location?,
        authorizationToken: String?,
        tokenHealthCheck: String?
    ): SessionOutcome
}
