/*
 * Gson result of the vote check: whether the user chose a team and a city, with the chosen ones
 * when present.
 */
package tv.com.selvoro.commons.api.searchteams.models

import com.google.gson.annotations.SerializedName

data class ResponseCheckUserVoteModelRest(
        @SerializedName("team")
        val hasTeam: Boolean,
        @SerializedName("selected_team")
        val selectedTeamModelRest: SelectedTeamModelRest?,
        @SerializedName("city")
        val hasCity: Boolean,
        @SerializedName("selected_city")
        val selectedCityModelRest: SelectedCityModelRest?
)
