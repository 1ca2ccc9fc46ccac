/*
 * Describes one match as parsed from JSON; every property is nullable and defaults to null, so
 * keys missing from the payload stay null.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

/**
 * The datetime is kept as a raw string, and homeScore and awayScore are the only mutable
 * properties.
 */
data class MatchModelRest (
        val id: Long? = null,
        val medias: List<MatchMedia>? = null,
        val status: String? = null,
        val datetime: String? = null,
        val phase: String? = null,
        @SerializedName("home_score")
        var homeScore: Long? = null,
        @SerializedName("away_score")
        var awayScore: Long? = null,
        val home: Team? = null,
        val away: Team? = null,
        val championship: String? = null,
        val stadium: String? = null,
        @SerializedName("video_count")
        val videoCount: Long? = null
)
