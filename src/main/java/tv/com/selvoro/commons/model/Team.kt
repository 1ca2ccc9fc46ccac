/*
 * Gson maps a team's abbreviation, name and two logo URLs from JSON, and missing keys stay null.
 */
package tv.com.selvoro.commons.model

import com.google.gson.annotations.SerializedName

data class Team (
    var abbreviation:String? = null,
    @SerializedName("logo") var logoUrl:String?=null,
    @SerializedName("logo_60x60_url") var logoUrl60x60: String? = null,
    var name:String?= null
)
