/*
 * Models a video session error reply decoded with kotlinx.serialization, whose only field is an
 * error code from a fixed set of kebab-case wire names.
 */
package com.selvoro.video.player.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * These serial names are independent of the Kotlin package, so moving or renaming the classes
 * leaves the serialized form unchanged.
 */
@Serializable
@SerialName("com.selvoro.video.sdk.api.videosession.response.VideoSessionErrorResponse")
data class VideoSessionErrorResponse(val code: Error) {
    @Serializable
    @SerialName("com.selvoro.video.sdk.api.videosession.response.VideoSessionErrorResponse.Error")
    enum class Error {
        @SerialName("resource-load-error")
        RESOURCE_LOAD_ERROR,

        @SerialName("video-not-found")
        VIDEO_NOT_FOUND,

        @SerialName("timestamp-error")
        TIMESTAMP_ERROR,

        @SerialName("bad-request")
        BAD_REQUEST,

        /**
         * The wire name "player-type-not-supported" differs from the constant name, so the
         * annotation, not the constant, must match the payload.
         */
        @SerialName("player-type-not-supported")
        PLAYER_NOT_SUPPORTED,

        @SerialName("geo-block")
        GEO_BLOCK,

        @SerialName("geo-fencing")
        GEO_FENCING,

        @SerialName("device-not-registered")
        DEVICE_NOT_REGISTERED,

        @SerialName("simultaneous-access-exceeded")
        SIMULTANEOUS_ACCESS_EXCEEDED,

        @SerialName("login-required")
        LOGIN_REQUIRED,

        @SerialName("user-not-authorized")
        USER_NOT_AUTHORIZED,

        /**
         * Under default Json settings, a code string outside these names fails decoding rather
         * than mapping to a fallback.
         */
        @SerialName("no-servers-available")
        NO_SERVERS_AVAILABLE;
    }
}
