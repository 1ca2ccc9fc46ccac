/*
 * Combines the provider and user blocks of a profile response; responseStatusCode has no
 * annotation, so Gson matches it by its own name, otherwise it stays 0.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

class UserProfileResponse {
    var responseStatusCode: Int = 0

    @SerializedName("autorizador")
    val provider: UserProviderDataResponse = UserProviderDataResponse()

    @SerializedName("usuario")
    val user: UserProfileDataResponse = UserProfileDataResponse()
}
