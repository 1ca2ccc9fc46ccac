/*
 * Gson maps one match's JSON object onto these nullable fields, using SerializedName to bind
 * snake_case keys, and any absent key stays null.
 */
package tv.com.selvoro.commons.model

import com.google.gson.annotations.SerializedName

data class MatchModelRest(
        var status :String?=null,
        var championship:String?=null,
        @SerializedName("match_id") var matchId: Long?=null,
        @SerializedName("media_id") var videoId: String? = null,
        @SerializedName("datetime") var startGame: String? = null,
        @SerializedName("championship_id") var championshipId: Int? = null,
        @SerializedName("phase") var phase: String? = null,
        @SerializedName("home") var teamHome: Team? = null,
        var slug: String? = null,
        @SerializedName("away") var teamAway : Team?=null,
        var stadium: String?=null,
        @SerializedName("round") var round: Int? = null
)
