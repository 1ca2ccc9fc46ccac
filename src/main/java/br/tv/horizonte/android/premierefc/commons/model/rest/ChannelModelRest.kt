/*
 * Holds one channel entry read from JSON by Gson; each @SerializedName maps a snake_case key to a
 * property, and unannotated properties use their own names as keys.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only channel has no default, so a Kotlin caller must pass it, while every other property may be
 * omitted and falls back to null, zero or false.
 */
data class ChannelModelRest (
        @SerializedName("channel")
        var channel: Channel,

        var description: String? = null,

        var duration: Long = 0,

        var geofencing: Boolean = false,

        @SerializedName("image_url")
        var imageUrl: String? = null,

        @SerializedName("live")
        var isLive: Boolean = false,

        @SerializedName("media_globovideos_id")
        var videoId: String? = null,

        var name: String? = null,

        @SerializedName("snapshot_url")
        var imageSnapshotUrl: String? = null,

        @SerializedName("starts_at")
        var start: Date? = null,

        @SerializedName("subscriber_only")
        var isSubscriberOnly: Boolean = false
)
