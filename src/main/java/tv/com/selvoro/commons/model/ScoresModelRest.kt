/*
 * Gson maps a match's home and away goal counts, keyed by match_id, into nullable fields.
 */
package tv.com.selvoro.commons.model

import com.google.gson.annotations.SerializedName

data class ScoresModelRest (
        @SerializedName("home") var homeGoals:Int?=null,
        @SerializedName("away") var awayGoals:Int?=null,
        @SerializedName("match_id") var matchId:Int?=null)
