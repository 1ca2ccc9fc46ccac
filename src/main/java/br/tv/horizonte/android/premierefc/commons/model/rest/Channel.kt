/*
 * Gson mapping of one channel record, holding its display assets, flags and its video id as a
 * string.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

/**
 * All properties are vars. slug and title have no SerializedName, so Gson binds them to JSON keys
 * that match their property names.
 */
data class Channel(
        @SerializedName("color")
        var color: String,
        @SerializedName("default_logo")
        var channelLogo: String,
        @SerializedName("geofencing")
        var geofencing: Boolean,
        @SerializedName("globovideos_id")
        var globoVideosID: String,
        @SerializedName("is_featured")
        var isFeatured: Boolean,
        @SerializedName("live_thumb_url")
        var liveThumbUrl: String,
        var slug: String,
        var title: String,
        @SerializedName("white_logo")
        var whiteLogo: String
)
