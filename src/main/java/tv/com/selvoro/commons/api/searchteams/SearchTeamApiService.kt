/*
 * Declares the Retrofit endpoints of the team search API: teams, states, a state's cities, two
 * form-encoded vote posts and a check of the user's vote. Each method returns an unexecuted Call
 * that the caller must enqueue or execute, and every one sends the same fixed header.
 */
package tv.com.selvoro.commons.api.searchteams

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

import tv.com.selvoro.commons.api.searchteams.models.EngagementStateCityModelRest
import tv.com.selvoro.commons.api.searchteams.models.EngagementTeamModelRest
import tv.com.selvoro.commons.api.searchteams.models.ResponseCheckUserVoteModelRest
import tv.com.selvoro.commons.utils.Result

internal interface SearchTeamApiService {

    @Headers("X-Pesquisa-Times: Android")
    @GET("teams/")
    fun getTeams(): Call<Result<EngagementTeamModelRest>>

    @Headers("X-Pesquisa-Times: Android")
    @GET("states/")
    fun getStates(): Call<List<EngagementStateCityModelRest>>

    /**
     * The state id fills the path segment, so stateId 35 requests states/35/cities/ under the
     * client's base URL.
     */
    @Headers("X-Pesquisa-Times: Android")
    @GET("states/{state}/cities/")
    fun getCitiesByState(@Path("state") stateId: Long): Call<List<EngagementStateCityModelRest>>

    @Headers("X-Pesquisa-Times: Android")
    @FormUrlEncoded
    @POST("vote/")
    fun vote(
            @Field("product") clientId: String,
            @Field("origin") origin: String,
            @Field("team_id") teamId: Long,
            @Field("city_id") cityId: Long
    ): Call<Void>

    /**
     * Same endpoint as the overload above but without the team_id field, so only the city is
     * posted.
     */
    @Headers("X-Pesquisa-Times: Android")
    @FormUrlEncoded
    @POST("vote/")
    fun vote(
            @Field("product") clientId: String,
            @Field("origin") origin: String,
            @Field("city_id") cityId: Long
    ): Call<Void>

    @Headers("X-Pesquisa-Times: Android")
    @GET("vote/check/")
    fun checkUserVote(): Call<ResponseCheckUserVoteModelRest>
}
