/*
 * Builds Retrofit requests for live, upcoming and finished matches, runs them through
 * RetryableRequestHelper, and turns a successful page into domain matches through the injected
 * MatchApiResultProcessor. Each public method only picks the status, order and championship; the
 * private request method does all response handling. Results reach the callback as a list plus a
 * flag telling whether another page exists.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRestList
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.MatchListApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.commons.utils.RetryableRequestHelper
import tv.com.selvoro.commons.utils.string

class MatchListApiClient(private val apiResultProcessor: MatchApiResultProcessor) : MatchListApi {

    /**
     * Slug and base URL come from string resources at construction, so string() must already be
     * usable when this client is created.
     */
    private val productSlug = string(R.string.tr_api_product_slug)

    private val baseUrl = string(R.string.tr_api_base_url)
    private val service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MatchListApiService::class.java)

    override fun getLiveMatches(page: Int, callback: MatchListApi.Callback) {
        // Live matches are not filtered by championship, so a null championship is passed and the
        // processor's single-argument overload is used later.
        request(null, service.getMatches(productSlug, MatchStatus.live.rawValue, page), callback)
    }

    override fun getNextMatches(championship: Championship, page: Int, callback: MatchListApi.Callback) {
        // Upcoming matches are sorted ascending and finished ones, below, descending, so the
        // nearest match in time comes first in both lists.
        request(championship, service.getMatchesByChampionship(productSlug, MatchStatus.not_started.rawValue, championship.id, "asc", page), callback)
    }

    override fun getPreviousMatches(championship: Championship, page: Int, callback: MatchListApi.Callback) {
        request(championship, service.getMatchesByChampionship(productSlug, MatchStatus.ended.rawValue, championship.id, "desc", page), callback)
    }

    private fun request(championship: Championship?, requestCall: Call<MatchModelRestList>, callback: MatchListApi.Callback) {
        RetryableRequestHelper<MatchModelRestList>().request(requestCall, object : Callback<MatchModelRestList> {

            override fun onFailure(call: Call<MatchModelRestList>, t: Throwable) {
                callback.onFailure(t)
            }

            override fun onResponse(call: Call<MatchModelRestList>, response: Response<MatchModelRestList>) {
                // Only a successful response with a non-null body is processed; anything else is reported as a failure.
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    onResponse(championship, callback, body)
                } else {
                    // For example a 500 reply gives "Unexpected match list response: HTTP 500"; a
                    // 200 with an empty body reports HTTP 200.
                    callback.onFailure(IllegalStateException("Unexpected match list response: HTTP ${response.code()}"))
                }
            }
        })
    }

    /**
     * The championship decides the overload: a non-null value is attached to every match, and null
     * falls back to the overload without it.
     */
    private fun proccessedResult(championship: Championship?, client: MatchListApiClient, list: MatchModelRestList): List<MatchModel> =
            if (championship != null) {
                client.apiResultProcessor.proccessRestResult(list.data, championship)
            } else {
                client.apiResultProcessor.proccessRestResult(list.data)
            }

    internal fun onResponse(championship: Championship?, callback: MatchListApi.Callback, response: MatchModelRestList) {
        // Missing pagination or a missing hasNextPage flag both count as the last page.
        val hasMore = response.pagination?.hasNextPage ?: false
        callback.onSuccess(proccessedResult(championship, this, response), hasMore)
    }
}
