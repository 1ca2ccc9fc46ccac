/*
 * Converts a playlist response into the session metadata type field by field, keeping every value
 * as it is and only translating the video type enum and the nested cue point and language lists
 * into their Metadata counterparts.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.PlaylistResponse.VideoResponse
import com.selvoro.video.player.internal.VideoSessionResponse2.Metadata

/**
 * Maps the first video of the playlist to the session metadata; an empty playlist throws
 * NoSuchElementException.
 */
internal class Cache : SessionMetadataMapper {

    /**
     * Any videos after the first are ignored.
     */
    override fun map(playlistResponse: PlaylistResponse): Metadata =
        playlistResponse.videos.first().toMetadata()

    /**
     * Cue points, languages and their representations keep their order, since map preserves the
     * order of the source list.
     */
    private fun VideoResponse.toMetadata() = Metadata(
        id = id,
        title = title,
        description = description,
        type = when (type) {
            // The when is an expression over the whole enum, so a new VideoType value fails to
            // compile until it is mapped here.
            VideoResponse.VideoType.VOD -> Metadata.ContentType2.VOD
            VideoResponse.VideoType.LIVE -> Metadata.ContentType2.LIVE
            VideoResponse.VideoType.UNKNOWN -> Metadata.ContentType2.UNKNOWN
        },
        isSubscriberOnly = subscriberOnly,
        providerId = providerId,
        programId = programId,
        program = program,
        isGeofencing = geofencing,
        kind = kind,
        channelId = channelId,
        channel = channel,
        category = category,
        createdAt = createdAt,
        exhibitedAt = exhibitedAt,
        duration = duration,
        urlForConsumption = urlForConsumption,
        isArchived = archived,
        isAdult = adult,
        serviceId = serviceId,
        cuePoints = cuePoints.map { Metadata.CuePoint(it.time, it.title, it.type) },
        languages = languages.map { language ->
            Metadata.Language(
                language.language,
                language.representations.map { Metadata.Language.Representation(it.format, it.value) }
            )
        },
        adUnit = adUnit,
        adCustomData = adCustomData,
        adAccountId = adAccountId,
        adCmsId = adCmsId,
        accessibleOffline = accessibleOffline,
        contentRating = contentRating,
        contentRatingCriteria = contentRatingCriteria,
        selfRated = selfRated
    )
}
