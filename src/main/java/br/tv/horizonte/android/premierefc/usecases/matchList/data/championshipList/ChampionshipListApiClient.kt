/*
 * Requests the championship list for the configured product slug through a Retrofit service with a
 * Gson converter, sent through RetryableRequestHelper. The outcome goes to a
 * ChampionshipListApi.Callback. Base URL and slug both come from string resources, read when the
 * client is built.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.data.championshipList

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.ChampionshipListApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.commons.utils.RetryableRequestHelper
import tv.com.selvoro.commons.utils.string

/**
 * Fetches the product's championships from the same API as MatchListApiClient.
 */
class ChampionshipListApiClient : ChampionshipListApi {

    private val productSlug = string(R.string.tr_api_product_slug)

    private val baseUrl = string(R.string.tr_api_base_url)
    /**
     * Built once per client and reused for every call.
     */
    private val service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ChampionshipListApiService::class.java)

    override fun getChampionships(callback: ChampionshipListApi.Callback) {
        RetryableRequestHelper<List<Championship>>().request(service.getChampionships(productSlug), object : Callback<List<Championship>> {

            override fun onFailure(call: Call<List<Championship>>, t: Throwable) {
                callback.onFailure(t)
            }

            override fun onResponse(call: Call<List<Championship>>, response: Response<List<Championship>>) {
                val body = response.body()
                // A success status with no body counts as a failure. The failure's message is the
                // error body's text, or null when there is none.
                if (response.isSuccessful && body != null) {
                    callback.onSuccess(body)
                } else {
                    callback.onFailure(Throwable(response.errorBody()?.string()))
                }
            }
        })
    }
}
