/*
 * Describes the JSON shape of a playlist reply as kotlinx.serialization classes: a list of videos,
 * each with program, channel, ad and rating fields, cue points, and per-language representations.
 * Decoding walks the nesting PlaylistResponse to VideoResponse to Language to Representation.
 * Properties without a default must be present in the input or decoding fails, while those with
 * defaults fall back to them when the key is absent. The class-level serial names set descriptor
 * names, not JSON keys.
 */
package com.selvoro.video.player.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selvoro.video.sdk.api.playlist.response.PlaylistResponse")
internal data class PlaylistResponse(
    val videos: List<VideoResponse>
) {
    @Serializable
    @SerialName("com.selvoro.video.sdk.api.playlist.response.PlaylistResponse.VideoResponse")
    data class VideoResponse(
        @SerialName("id") val id: Long,
        val title: String,
        val description: String? = null,
        val type: VideoType = VideoType.UNKNOWN,
        @SerialName("subscriber_only") val subscriberOnly: Boolean = false,
        @SerialName("provider_id") val providerId: String? = null,
        @SerialName("program_id") val programId: Long,
        val program: String,
        val geofencing: Boolean = false,
        val kind: String,
        @SerialName("channel_id") val channelId: Long,
        val channel: String,
        val category: String,
        @SerialName("created_at") val createdAt: String,
        @SerialName("exhibited_at") val exhibitedAt: String,
        val duration: Long? = null,
        val archived: Boolean = false,
        val adult: Boolean = false,
        @SerialName("service_id") val serviceId: Long? = null,
        @SerialName("cuepoints") val cuePoints: List<CuePoint> = emptyList(),
        val languages: List<Language>,
        @SerialName("ad_unit") val adUnit: String? = null,
        @SerialName("ad_custom_data") val adCustomData: String? = null,
        @SerialName("ad_account_id") val adAccountId: String? = null,
        @SerialName("ad_cms_id") val adCmsId: String? = null,
        @SerialName("url_for_consumption") val urlForConsumption: String? = null,
        @SerialName("accessible_offline") val accessibleOffline: Boolean = false,
        @SerialName("content_rating") val contentRating: String? = null,
        @SerialName("content_rating_criteria") val contentRatingCriteria: List<String> = emptyList(),
        @SerialName("self_rated") val selfRated: Boolean = false,
    ) {
        // Only VOD and LIVE get serial names, "Video" and "Live". UNKNOWN decodes from its
        // constant name, and it is the value type takes when the key is missing. Serialization
        // does not read the value string.
        @Serializable
        @SerialName("com.selvoro.video.sdk.api.playlist.response.PlaylistResponse.VideoResponse.Type")
        enum class VideoType(private val value: String) {
            @SerialName("Video")
            VOD("Video"),
            @SerialName("Live")
            LIVE("Live"),
            UNKNOWN("Unknown");
        }

        // All three fields are optional, so an empty object decodes to a cue point whose fields
        // are all null.
        @Serializable
        @SerialName("com.selvoro.video.sdk.api.playlist.response.PlaylistResponse.VideoResponse.CuePoint")
        data class CuePoint(
            val time: Long? = null,
            val title: String? = null,
            val type: String? = null
        )

        // Each language lists its representations, and both format and value are required strings.
        @Serializable
        @SerialName("com.selvoro.video.sdk.api.playlist.response.PlaylistResponse.VideoResponse.Language")
        data class Language(
            val language: String,
            val representations: List<Representation>
        ) {
            @Serializable
            @SerialName("com.selvoro.video.sdk.api.playlist.response.PlaylistResponse.VideoResponse.Language.Representation")
            data class Representation(
                val format: String,
                val value: String,
            )
        }
    }
}
