/*
 * Holds one team's id, name and logo, mapped by Gson from the JSON keys "id", "name" and "logo".
 */
package tv.com.selvoro.commons.api.searchteams.models

import com.google.gson.annotations.SerializedName

data class SelectedTeamModelRest(
        @SerializedName("id")
        val teamId: Int,
        @SerializedName("name")
        val teamName: String,
        @SerializedName("logo")
        val logo: String,
)
