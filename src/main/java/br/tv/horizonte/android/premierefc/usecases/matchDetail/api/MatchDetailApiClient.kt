/*
 * Fetches one match over HTTP. A Retrofit service built from a base URL string resource creates
 * the call, which is handed to RetryableRequestHelper with a Retrofit callback. The REST body then
 * goes through the shared MatchApiResultProcessor before the result or an error reaches the
 * caller's callback.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail.api

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRest
import br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList.MatchApiResultProcessor

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.commons.utils.RetryableRequestHelper
import tv.com.selvoro.commons.utils.string

class MatchDetailApiClient(private val processor: MatchApiResultProcessor) : MatchDetailApi {

    /**
     * This is read from resources when the client is built. Retrofit rejects a base URL that does
     * not end in "/", so the resource value must end with one.
     */
    private val baseUrl = string(R.string.tr_api_base_url)

    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MatchDetailApiService::class.java)

    override fun getMatch(matchId: String, callback: MatchDetailApi.Callback) {
        val call = service.getMatch(matchId = matchId)

        RetryableRequestHelper<MatchModelRest>().request(call, object : retrofit2.Callback<MatchModelRest> {
            override fun onFailure(call: Call<MatchModelRest>, t: Throwable) = callback.onFailure(t)

            override fun onResponse(
                call: Call<MatchModelRest>,
                response: Response<MatchModelRest>
            ) {
                // A missing body, as on an error status, falls through to the elvis branch and
                // reports the HTTP code. The processor takes a list, so the single body is wrapped
                // and only the first converted model is used.
                response.body()?.let { body ->
                    val match = processor.proccessRestResult(listOf(body)).firstOrNull()

                    // An empty result means the processor produced no model for this body.
                    if (match != null) {
                        callback.onSuccess(match)
                    } else {
                        // This calls this object's own onFailure, so every error reaches
                        // callback.onFailure through the same path.
                        onFailure(call, Throwable("Could not get match model"))
                    }
                } ?: onFailure(call, Throwable("Empty or unsuccessful response: ${response.code()}"))
            }

        })
    }
}
