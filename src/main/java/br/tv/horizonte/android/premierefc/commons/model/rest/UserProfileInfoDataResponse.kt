/*
 * Holds the profile block nested in a user response; every string field starts empty, and name
 * comes from the JSON key nome.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

class UserProfileInfoDataResponse {
    @SerializedName("peid")
    val peid: String = ""

    @SerializedName("avatar")
    val avatar: String = ""

    @SerializedName("email")
    val email: String = ""

    @SerializedName("nome")
    val name: String = ""
}
