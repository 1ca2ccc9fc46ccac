/*
 * Declares the Retrofit endpoints for the privacy policy and terms of use, each returning an
 * unexecuted Call of LegalInfo.
 */
package br.tv.horizonte.android.premierefc.commons.api.legalInfo

import br.tv.horizonte.android.premierefc.commons.model.domain.LegalInfo
import retrofit2.Call
import retrofit2.http.GET

interface LegalInfoApi {

    @GET("privacy/")
    fun getPrivacyPolitics(): Call<LegalInfo>

    @GET("services/6760")
    fun getTermsOfUse(): Call<LegalInfo>

}
