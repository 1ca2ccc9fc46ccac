/*
 * Retrofit endpoints for the soccer video API: a match's videos and a free-text media search.
 */
package br.tv.horizonte.android.premierefc.commons.api.vod

import br.tv.horizonte.android.premierefc.commons.model.rest.VODModelRestResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface VODApiService {

    /**
     * Only matchId varies; the query fixes page 0, up to 999 videos, in a fixed order.
     */
    @GET("matches/{matchId}/videos/?per_page=999&order_by=published_at._ord_&page=0")
    fun getVODList(@Path(value = "matchId") matchId: String): Call<VODModelRestResponse>

    @GET("videos/search")
    fun searchMedia(@Query(value = "q") query: String): Call<MediaSearchResponse>
}
