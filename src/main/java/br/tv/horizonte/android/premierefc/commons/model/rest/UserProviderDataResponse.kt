/*
 * Holds the provider's name and image, read from the keys nome and imagem_branca, both empty by
 * default.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

class UserProviderDataResponse {
    @SerializedName("nome")
    val name: String = ""

    @SerializedName("imagem_branca")
    val image: String = ""
}
