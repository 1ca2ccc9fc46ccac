/*
 * Fetches legal texts from a fixed base URL through a Retrofit service built once per instance.
 * Both public methods only create their Call and pass it to getLegalInfo. getLegalInfo runs the
 * call through RetryableRequestHelper and reduces every outcome to the callback's pair: the body
 * with a null error, or null with an error.
 */
package br.tv.horizonte.android.premierefc.commons.api.legalInfo

import br.tv.horizonte.android.premierefc.commons.model.domain.LegalInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.com.selvoro.commons.utils.RetryableRequestHelper

class LegalInfoClient {

    private val BASE_URL = "https://api.terms.example/v1/"

    private val service: LegalInfoApi = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(LegalInfoApi::class.java)

    fun getPrivacyPolitics(callback: (LegalInfo?, t: Throwable?) -> Unit) {
        val call = service.getPrivacyPolitics()
        getLegalInfo(call, callback)
    }

    fun getTermsOfUse(callback: (LegalInfo?, t: Throwable?) -> Unit) {
        val call = service.getTermsOfUse()
        getLegalInfo(call, callback)
    }

    private fun getLegalInfo(call: Call<LegalInfo>, callback: (LegalInfo?, t: Throwable?) -> Unit) {
        RetryableRequestHelper<LegalInfo>().request(call, object : Callback<LegalInfo> {
            override fun onResponse(call: Call<LegalInfo>?, response: Response<LegalInfo>) {
                if (response.isSuccessful && response.body() != null) {
                    callback(response.body(), null)
                } else {
                    // Covers non-2xx responses and successful ones with no body, and the error
                    // body's text becomes the Throwable's message.
                    callback(null, Throwable("${response.errorBody()?.string()}"))
                }
            }

            override fun onFailure(call: Call<LegalInfo>?, t: Throwable?) {
                // t is passed on unchanged, so a null t reaches the callback as two nulls.
                callback(null, t)
            }
        })
    }

}
