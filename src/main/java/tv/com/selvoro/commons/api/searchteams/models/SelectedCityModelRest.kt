/*
 * One chosen city as Gson reads it: its id and name, and its state's name and uf.
 */
package tv.com.selvoro.commons.api.searchteams.models

import com.google.gson.annotations.SerializedName

data class SelectedCityModelRest(
    @SerializedName("id")
    val cityId: Int,
    @SerializedName("name")
    val cityName: String,
    @SerializedName("state_name")
    val stateName: String,
    @SerializedName("state_uf")
    val stateUf: String
)
