/*
 * Retrofit endpoint that lists the championships of a product, identified by its slug in the path.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.data.championshipList

import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface ChampionshipListApiService {

    @GET("v1/{product_slug}/championships/")
    fun getChampionships(
            @Path("product_slug") productSlug: String
    ): Call<List<Championship>>

}
