/*
 * Builds a session outcome for one video from two requests started in parallel. The playlist
 * result is awaited first and mapped to metadata. Geofencing and restricted-content checks then
 * run on that metadata before the video-session result is awaited. While the session request runs,
 * it fills a raw-response list and a fallback flag through callbacks. Both are snapshotted into
 * SessionMetadata once the session is awaited. fetchVideo wraps the whole flow so that thrown
 * exceptions come back as SessionError values.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.ApiClient.SessionOutcome
import com.selvoro.video.player.internal.ApiClient.SessionOutcome.SessionError
import com.selvoro.video.player.internal.ApiClient.SessionOutcome.SessionLoaded
import com.selvoro.video.player.internal.PlaylistApi.PlaylistResult
import com.selvoro.video.player.internal.VideoSessionFetcher.VideoSessionResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

internal class PlaybackSessionRepository(
    private val playlistApi: PlaylistApi,
    private val videoSessionApi: VideoSessionFetcher,
    private val metadataMapper: SessionMetadataMapper,
    private val resourceMapper: ResourceMapper,
    private val timeProvider: ExpiringAsset,
) : ApiClient {

    /**
     * supervisorScope keeps one failing child from cancelling the other. An exception thrown
     * inside a child resurfaces at its await and reaches the catch blocks in fetchVideo. The scope
     * does not return until both children finish, so an early return still waits for the session
     * request, and its result is discarded.
     */
    private suspend fun fetchSession(
        videoId: Long,
        playerType: PlayerPlatform,
        playerVersion: String,
        quality: QualityLevel,
        contentProtection: DrmType,
        location: Location?,
        token: String?,
        videoSessionId: String,
        deviceId: String,
        allowRestrictedContent: Boolean,
        lastSessionId: String?
    ) = supervisorScope {
        // Receives every raw response reported by fetchVideoSession. Entries may be null.
        val partialErrorCollection = mutableListOf<String?>()
        // Starts false and becomes true only if fetchVideoSession calls fallbackUsedCallback.
        val performanceBarrierCollection = PerformanceBarrierCollection(false)

        // Read once per fetch. The key is passed as timezoneOffset and the expiration time as
        // timestamp.
        val timeExpires = timeProvider.expirationTime
        val timeSha1Hex = timeProvider.key

        // Playlist and video session are requested in parallel
        val playlistDeferred = async {
            playlistApi.fetchPlaylist(videoId)
        }
        val sessionDeferred = async {
            videoSessionApi.fetchVideoSession(
                videoId = videoId,
                playerType = playerType,
                playerVersion = playerVersion,
                quality = quality,
                contentProtection = contentProtection,
                timezoneOffset = timeSha1Hex,
                timestamp = timeExpires,
                location = location,
                token = token,
                videoSessionId = videoSessionId,
                deviceId = deviceId,
                lastSessionId = lastSessionId,
                rawResponseCallback = { partialErrorCollection.add(it) },
                fallbackUsedCallback = { performanceBarrierCollection.finished = true }
            )
        }

        // On a playlist failure the error carries no metadata, and the session result is never
        // examined.
        val playlistResult = playlistDeferred.await()

        val metadata = when (playlistResult) {
            is PlaylistResult.PlaylistSuccess -> metadataMapper.map(playlistResult.playlist)
            is PlaylistResult.Failure -> {
                val exception = playlistResult.error
                val sessionError = SessionError(exception)
                return@supervisorScope sessionError
            }
        }

        // A missing location only counts when the platform reports that location is available.
        // Geofenced metadata with no location then yields an EmptyCoreExtension error that carries
        // the metadata.
        val userLocationBeforeFetchIsNull = playerType.isLocationAvailable && location == null
        if (metadata.isGeofencing && userLocationBeforeFetchIsNull) {
            val errorCode = EmptyCoreExtension()
            val sessionError = SessionError(errorCode, metadata)
            return@supervisorScope sessionError
        }

        // Adult content is refused with RestrictedStreamError unless the caller allows restricted
        // content.
        if (metadata.isAdult && !allowRestrictedContent) {
            val errorCode = RestrictedStreamError()
            val sessionError = SessionError(errorCode, metadata)
            return@supervisorScope sessionError
        }

        // This must come before the snapshot below, so that every callback from the session
        // request has already been recorded.
        val session = sessionDeferred.await()
        val sessionMetadata = SessionMetadata(partialErrorCollection.toList(), performanceBarrierCollection.finished)

        // The when is the scope's last expression, so its branch value is what fetchSession
        // returns. Both branches attach the playlist metadata and the session metadata.
        when (session) {
            is VideoSessionResult.ErrorResult -> {
                val exception = session.exception
                SessionError(exception, metadata, sessionMetadata)
            }
            is VideoSessionResult.SuccessResult -> {
                val videoSessionResponse = session.videoSessionResponse
                val resourceInfo = resourceMapper.map(videoSessionResponse)
                val sessionInfo = VideoSessionResponse2(
                    metadata,
                    resourceInfo
                )
                SessionLoaded(sessionInfo, sessionMetadata)
            }
        }
    }

    override suspend fun fetchVideo(
        videoId: Long,
        playerType: PlayerPlatform,
        playerVersion: String,
        contentProtection: DrmType,
        videoSessionId: String,
        deviceId: String,
        quality: QualityLevel,
        allowRestrictedContent: Boolean,
        location: Location?,
        token: String?,
        lastSessionId: String?
    ): SessionOutcome  {

        // CancellationException has to be caught before Exception, because it is a subclass of
        // Exception and would otherwise be reported as UnexpectedError.
        try {
            return fetchSession(
                videoId = videoId,
                playerType = playerType,
                playerVersion = playerVersion,
                contentProtection = contentProtection,
                quality = quality,
                allowRestrictedContent = allowRestrictedContent,
                location = location,
                deviceId = deviceId,
                videoSessionId = videoSessionId,
                token = token,
                lastSessionId = lastSessionId
            )
        } catch(cex: CancellationException) {
            return SessionError(CancellationError())
        } catch (ex: Exception) {
            return SessionError(UnexpectedError(ex))
        }
    }
}
