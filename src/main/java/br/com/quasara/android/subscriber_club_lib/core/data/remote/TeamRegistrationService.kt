/*
 * Retrofit API whose methods return Deferred Responses, so callers await them in coroutines and
 * check the HTTP status themselves. Lookup endpoints take no credentials. The three vote endpoints
 * send an Authorization header: POST creates a vote, PUT updates it, and check reads it.
 */
package br.com.quasara.android.subscriber_club_lib.core.data.remote

import br.com.quasara.android.subscriber_club_lib.core.domain.model.Availability
import br.com.quasara.android.subscriber_club_lib.core.domain.model.City
import br.com.quasara.android.subscriber_club_lib.core.domain.model.NewVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.State
import br.com.quasara.android.subscriber_club_lib.core.domain.model.TeamList
import br.com.quasara.android.subscriber_club_lib.core.domain.model.UpdateVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.VoteCheckResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface TeamRegistrationService {
    @GET("/v2/availability/")
    fun checkAvailabilityAsync(): Deferred<Response<Availability>>

    @GET("/v2/states/")
    fun getStatesAsync(): Deferred<Response<List<State>>>

    @GET("/v2/states/{stateId}/cities/")
    fun getCitiesAsync(@Path("stateId") stateId: Int): Deferred<Response<List<City>>>

    @GET("/v2/teams/")
    fun getTeamsAsync(): Deferred<Response<TeamList>>

    @POST("/v2/vote/")
    fun voteAsync(@Header("Authorization") authorization: String,
                        @Body newVote: NewVote): Deferred<Response<Void>>

    @GET("/v2/vote/check/")
    fun voteCheckAsync(@Header("Authorization") authorization: String): Deferred<Response<VoteCheckResponse>>

    @PUT("/v2/vote/")
    fun voteUpdateAsync(@Header("Authorization") authorization: String,
                        @Body updateVote: UpdateVote): Deferred<Response<Void>>
}
