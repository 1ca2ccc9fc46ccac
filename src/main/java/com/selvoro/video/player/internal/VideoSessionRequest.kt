package com.selvoro.video.player.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of the video session request. latitude and longitude are sent as null without a
 * location.
 */
@Serializable
internal data class VideoSessionRequest(
    @SerialName("video_id")
    val videoId: String,
    @SerialName("player_type")
    val type: String,
    @SerialName("player_version")
    val playerVersion: String,
    @SerialName("max_quality_level")
    val maxQualityLevel: String,
    @SerialName("drm")
    val drm: String,
    @SerialName("timezone")
    val timezone: String,
    @SerialName("timestamp")
    val timestamp: Long,
    @SerialName("latitude")
    val latitude: String?,
    @SerialName("longitude")
    val longitude: String?,
    @SerialName("player_session")
    val playerSession: String,
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("content_elegibility")
    val contentElegibility: Boolean,
)
