/*
 * Models a video session response as one metadata block plus a list of playable resources.
 * Metadata describes the content, its program and channel, ad settings, languages, cue points and
 * rating. Each Resource2 gives a stream URL with its token, CDN, expiry, ad insertion flag and
 * content-protection details. As data classes, they all compare by value.
 */
package com.selvoro.video.player.internal

internal data class VideoSessionResponse2(
    val metadata: Metadata,
    val resources: List<Resource2>
) {

    data class Metadata(
        val id: Long,
        val title: String,
        val description: String?,
        val type: ContentType2,
        val isSubscriberOnly: Boolean,
        val providerId: String?,
        val programId: Long,
        val program: String,
        val isGeofencing: Boolean,
        val kind: String,
        val channelId: Long,
        val channel: String,
        val category: String,
        val createdAt: String,
        val exhibitedAt: String,
        val duration: Long?,
        val urlForConsumption: String?,
        val isArchived: Boolean,
        val isAdult: Boolean,
        val serviceId: Long?,
        val cuePoints: List<CuePoint>,
        val languages: List<Language>,
        val adUnit: String?,
        val adCustomData: String?,
        val adAccountId: String?,
        val adCmsId: String?,
        val accessibleOffline: Boolean,
        val contentRating: String?,
        val contentRatingCriteria: List<String>,
        val selfRated: Boolean
    ) {

        /**
         * Every field is nullable, so a cue point may lack a time, title or type.
         */
        data class CuePoint(val time: Long?, val title: String?, val type: String?)

        /**
         * Each language carries a list of format and value pairs for its representations.
         */
        data class Language(val language: String, val representations: List<Representation>) {
            data class Representation(val format: String, val value: String)
        }

        /**
         * Each constant carries a display string; UNKNOWN covers content that is neither VOD nor
         * LIVE.
         */
        enum class ContentType2(val value: String) {
            VOD("Video"),
            LIVE("Live"),
            UNKNOWN("Unknown")
        }
    }

    /**
     * The content-protection server and certificate are nullable, so a resource with
     * hasDrmProtectionEnabled set may still lack them.
     */
    internal data class Resource2(
        val url: String,
        val token: String,
        val cdn: String,
        val pop: String,
        val hasDai: Boolean,
        val assetKey: String,
        val expirationTime: Long,
        val thumbsPreviewBaseUrl: String,
        val hasDrmProtectionEnabled: Boolean,
        val signal: String?,
        val transmissionId: Long?,
        val affiliateCode: String?,
        val contentProtectionServer: String?,
        val contentProtectionCertificate: String?
    )
}
