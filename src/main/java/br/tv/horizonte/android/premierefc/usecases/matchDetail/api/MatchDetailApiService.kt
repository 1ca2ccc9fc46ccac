/*
 * Declares the Retrofit endpoint GET v1/matches/{id}/, placing matchId into the path and returning
 * a Call of MatchModelRest.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail.api

import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRest

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface MatchDetailApiService {
    @GET("v1/matches/{id}/")
    fun getMatch(@Path("id") matchId: String): Call<MatchModelRest>
}
