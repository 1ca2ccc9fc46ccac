/*
 * A test implementation of TeamRegistrationService: each call returns a Deferred that is already
 * completed, and each call that sends an authorization records it in sent. A null response field
 * makes the Deferred fail with IOException, so tests can simulate having no connection.
 */
package br.com.quasara.android.subscriber_club_lib

import br.com.quasara.android.subscriber_club_lib.core.data.remote.TeamRegistrationService
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Availability
import br.com.quasara.android.subscriber_club_lib.core.domain.model.City
import br.com.quasara.android.subscriber_club_lib.core.domain.model.NewVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.State
import br.com.quasara.android.subscriber_club_lib.core.domain.model.TeamList
import br.com.quasara.android.subscriber_club_lib.core.domain.model.UpdateVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.VoteCheckResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Answers from the fields below and records what the code sent.
 */
class FakeTeamRegistrationService : TeamRegistrationService {

    /**
     * Left null, getTeamsAsync fails as offline; set it to a Response to answer with that.
     */
    var teams: Response<TeamList>? = null
    var voteCheck: Response<VoteCheckResponse>? = null
    /**
     * The status that vote and vote update return: 200 to 299 gives a success with no body, and
     * any other code an error response with that code.
     */
    var voteCode = 201
    /**
     * Each authorization paired with what was sent with it, in call order; the vote check records
     * the text check instead of a body.
     */
    val sent = mutableListOf<Pair<String, Any>>()

    private fun <T> answer(response: Response<T>?): Deferred<Response<T>> =
        CompletableDeferred<Response<T>>().apply {
            if (response != null) complete(response) else completeExceptionally(java.io.IOException("offline"))
        }

    private fun status(code: Int): Response<Void> =
        if (code in 200..299) Response.success<Void>(code, null) else error(code)

    /**
     * Availability, states and cities always fail as offline.
     */
    override fun checkAvailabilityAsync(): Deferred<Response<Availability>> = answer(null)
    override fun getStatesAsync(): Deferred<Response<List<State>>> = answer(null)
    override fun getCitiesAsync(stateId: Int): Deferred<Response<List<City>>> = answer(null)
    override fun getTeamsAsync(): Deferred<Response<TeamList>> = answer(teams)

    override fun voteAsync(authorization: String, newVote: NewVote): Deferred<Response<Void>> {
        sent.add(authorization to newVote)
        return answer(status(voteCode))
    }

    override fun voteCheckAsync(authorization: String): Deferred<Response<VoteCheckResponse>> {
        sent.add(authorization to "check")
        return answer(voteCheck)
    }

    override fun voteUpdateAsync(authorization: String, updateVote: UpdateVote): Deferred<Response<Void>> {
        sent.add(authorization to updateVote)
        return answer(status(voteCode))
    }

    companion object {
        /**
         * Error responses carry an empty body with no media type.
         */
        fun <T> error(code: Int): Response<T> = Response.error(code, ResponseBody.create(null, ""))
    }
}
