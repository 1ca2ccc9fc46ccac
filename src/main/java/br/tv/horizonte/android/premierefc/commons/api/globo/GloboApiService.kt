/*
 * Declares the Globo API routes as Retrofit calls and builds a client that runs them. Each route
 * returns a Call that has not run yet, and Gson turns its JSON body into the response model. init
 * sets the base URL and has Retrofit build the implementation.
 */
package br.tv.horizonte.android.premierefc.commons.api.globo

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.rest.ChampionshipModelRestResponse
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRestList
import br.tv.horizonte.android.premierefc.commons.model.rest.ScoresModelRestList
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import tv.com.selvoro.commons.utils.string

/**
 * Define and implements the Globo API routes.
 */
interface GloboApiService {

    /**
     * Relative paths resolve against the base URL, so Retrofit rejects a base URL that does not
     * end with a slash.
     */
    @GET("championships")
    fun getChampionshipList(): Call<ChampionshipModelRestResponse>

    @GET("matches")
    fun getMatches(): Call<MatchModelRestList>

    @GET("scores")
    fun getScores(): Call<ScoresModelRestList>

    /**
     * Set a custom prefix URL for the Globo API.
     */
    companion object {
        // The default reads the string resource anew on each call that gives no URL.
        fun init(baseUrl: String = string(R.string.url_globo_api)): GloboApiService {
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            return retrofit.create(GloboApiService::class.java)
        }
    }
}
