/*
 * Holds a user's email, ueid and nested profile read from JSON; each field starts as an empty
 * string or empty profile object.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

class UserProfileDataResponse {
    @SerializedName("email")
    val email: String = ""

    @SerializedName("ueid")
    val ueid: String = ""

    @SerializedName("perfil")
    val profile: UserProfileInfoDataResponse = UserProfileInfoDataResponse()
}
