/*
 * Models a video session response as kotlinx.serialization data classes: stream sources, a
 * resource block holding DRM settings, and a thumbnail preview base URL. Property-level SerialName
 * maps snake_case JSON keys onto camelCase properties, and class-level SerialName fixes each
 * descriptor's serial name regardless of package.
 */
package com.selvoro.video.player.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the three properties has a default, so a payload missing any of them fails to decode
 * instead of giving a partial object.
 */
@Serializable
@SerialName("com.selvoro.video.sdk.api.videosession.response.VideoSessionResponse")
internal data class VideoSessionResponse(
    @SerialName("sources")
    val sources: List<SourceResponse>,
    @SerialName("resource")
    val resource: ResourceResponse,
    @SerialName("thumbs_preview_base_url")
    val thumbsPreviewBaseUrl: String,
) {
    /**
     * All eight fields are required, and expirationTime stays a raw Long with no unit conversion
     * here.
     */
    @Serializable
    @SerialName("com.selvoro.video.sdk.api.videosession.response.VideoSessionResponse.SourceResponse")
    data class SourceResponse(
        @SerialName("cdn")
        val cdn: String,
        @SerialName("pop")
        val pop: String,
        @SerialName("url_template")
        val urlTemplate: String,
        @SerialName("token")
        val token: String,
        @SerialName("dai")
        val dai: Boolean,
        @SerialName("asset_key")
        val assetKey: String,
        @SerialName("url_parts")
        val urlParts: URLPartsResponse,
        @SerialName("expiration_time")
        val expirationTime: Long,
    ) {
        /**
         * Holds the address split into parts next to the whole urlTemplate, with no joining or
         * validation here.
         */
        @Serializable
        @SerialName("com.selvoro.video.sdk.api.videosession.response.VideoSessionResponse.SourceResponse.URLPartsResponse")
        data class URLPartsResponse(
            @SerialName("scheme")
            val scheme: String,
            @SerialName("domain")
            val domain: String,
            @SerialName("path")
            val path: String,
            @SerialName("template")
            val template: String,
        )
    }

    /**
     * Only signal, transmissionId and affiliateCode may be absent, since they default to null.
     */
    @Serializable
    @SerialName("com.selvoro.video.sdk.api.videosession.response.VideoSessionResponse.ResourceResponse")
    data class ResourceResponse(
        @SerialName("drm_protection_enabled")
        val drmProtectionEnabled: Boolean,
        @SerialName("signal")
        val signal: String? = null,
        @SerialName("transmission_id")
        val transmissionId: Long? = null,
        @SerialName("content_protection")
        val contentProtection: ContentProtectionResponse,
        @SerialName("affiliate_code")
        val affiliateCode: String? = null,
    ) {
        /**
         * An empty JSON object decodes with both fields null, and the key cert fills certificate.
         */
        @Serializable
        @SerialName("com.selvoro.video.sdk.api.videosession.response.VideoSessionResponse.ResourceResponse.ContentProtectionResponse")
        data class ContentProtectionResponse(
            @SerialName("server")
            val server: String? = null,
            @SerialName("cert")
            val certificate: String? = null,
        )
    }
}
