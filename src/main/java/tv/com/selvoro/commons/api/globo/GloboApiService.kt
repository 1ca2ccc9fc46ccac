/*
 * Retrofit endpoints for match and score data, resolved relative to the client's base URL.
 */
package tv.com.selvoro.commons.api.globo

import retrofit2.Call
import retrofit2.http.GET
import tv.com.selvoro.commons.model.MatchModelRestList
import tv.com.selvoro.commons.model.ScoresModelRest

interface GloboApiService {

    @GET("matches/")
    fun getMatches(): Call<MatchModelRestList>

    @GET("scores/")
    fun getScores(): Call<ScoresModelRest>
}
