/*
 * Retrofit endpoints for paged match lists, filtered by status, and optionally by championship
 * with a sort order.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList

import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRestList

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MatchListApiService {

    @GET("v1/{product_slug}/matches/")
    fun getMatches(
            @Path("product_slug") product: String,
            @Query("status") status: String,
            @Query("page") page: Int
    ): Call<MatchModelRestList>

    /**
     * Same path as getMatches, but adds championship and order query parameters.
     */
    @GET("v1/{product_slug}/matches/")
    fun getMatchesByChampionship(
            @Path("product_slug") product: String,
            @Query("status") status: String,
            @Query("championship") championshipId: Int,
            @Query("order") order: String,
            @Query("page") page: Int
    ): Call<MatchModelRestList>
}
