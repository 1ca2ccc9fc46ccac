/*
 * Holds one match score as parsed by Gson; any key missing from the JSON leaves its field null.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

data class ScoresModelRest(
    @SerializedName("home")
    var homeGoals: Int? = null,
    @SerializedName("away")
    var awayGoals: Int? = null,
    @SerializedName("match_id")
    var matchId: Int? = null
)
