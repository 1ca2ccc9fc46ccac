/*
 * Holds the state of the vote screens: it loads the team list, sends, updates and checks votes,
 * and tracks which team card is selected. Each request runs in a main-thread coroutine and posts
 * its outcome to a LiveData the screens observe. The request helper turns any non-cancellation
 * exception into null, so a failed call yields a fallback value or nothing instead of a crash.
 * Selection lives in selectedTeamId and is announced through three LiveData, one per kind of pick.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.quasara.android.subscriber_club_lib.core.data.remote.TeamRegistrationService
import br.com.quasara.android.subscriber_club_lib.core.domain.model.NewVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.TeamList
import br.com.quasara.android.subscriber_club_lib.core.domain.model.UpdateVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.VoteCheckResponse
import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import br.com.quasara.android.subscriber_club_lib.core.utils.Logger
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.toAuthToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response

class TeamRegistrationViewModel(private val service: TeamRegistrationService) : ViewModel() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; Dispatchers.Main lets each
     * launch set LiveData.value directly, which must happen on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val teams = MutableLiveData<TeamList>()

    /**
     * Carries TEAM_LIST_ERROR when the team list can't be loaded.
     */
    val teamListError = MutableLiveData<Int>()

    /**
     * HTTP status of the vote and vote update requests, or USER_VOTE_ERROR when no answer came.
     */
    val voteResponse = MutableLiveData<Int>()
    val voteUpdateResponse = MutableLiveData<Int>()

    val voteCheckResponse = MutableLiveData<VoteCheckResponse>()

    private val teamVote = MutableLiveData<Int>()
    private val emptyVote = MutableLiveData<Int>()
    private val teamSelected = MutableLiveData<Int>()
    private val sameTeamSelected = MutableLiveData<Int>()
    private val otherTeamSelected = MutableLiveData<Int>()

    private var selectedTeamId: Int? = null

    fun teamVoteLiveData(): LiveData<Int> = teamVote
    fun emptyVoteLiveData(): LiveData<Int> = emptyVote
    fun teamSelectedLiveData(): LiveData<Int> = teamSelected
    fun sameTeamSelectedLiveData(): LiveData<Int> = sameTeamSelected
    fun otherTeamSelectedLiveData(): LiveData<Int> = otherTeamSelected

    fun getTeams() {
        scope.launch {
            // A thrown error, an unsuccessful status and a missing body all end in teamListError
            // instead of teams.
            val body = request { service.getTeamsAsync().await() }?.takeIf { it.isSuccessful }?.body()
            if (body != null) teams.value = body else teamListError.value = Constants.TEAM_LIST_ERROR
        }
    }

    /**
     * The placeholder team (EMPTY_VOTE) asks for a blank vote; any other id for a vote on it.
     */
    fun voteType(teamId: Int) {
        if (teamId == Constants.EMPTY_VOTE) emptyVote.value = teamId else teamVote.value = teamId
    }

    /**
     * A first pick selects, picking the selected team again clears the selection, and picking
     * another one moves it.
     */
    fun teamSelected(teamId: Int) {
        // Example: with nothing selected, picking 7 selects it and posts teamSelected; picking 7
        // again clears to null and posts sameTeamSelected; picking 9 while 7 is held posts
        // otherTeamSelected with 9.
        when (selectedTeamId) {
            null -> {
                selectedTeamId = teamId
                teamSelected.value = teamId
            }
            teamId -> {
                selectedTeamId = null
                sameTeamSelected.value = teamId
            }
            else -> {
                selectedTeamId = teamId
                otherTeamSelected.value = teamId
            }
        }
    }

    fun vote(authorization: String, newVote: NewVote) {
        scope.launch {
            // Any HTTP answer, successful or not, posts its status code, for example 400; only a
            // request with no answer posts USER_VOTE_ERROR.
            voteResponse.value = request { service.voteAsync(authorization.toAuthToken(), newVote).await() }
                ?.code() ?: Constants.USER_VOTE_ERROR
        }
    }

    fun voteUpdate(authorization: String, updateVote: UpdateVote) {
        scope.launch {
            voteUpdateResponse.value = request { service.voteUpdateAsync(authorization.toAuthToken(), updateVote).await() }
                ?.code() ?: Constants.USER_VOTE_ERROR
        }
    }

    fun voteCheck(authorization: String) {
        scope.launch {
            // Only a successful answer with a body is posted; any failure leaves voteCheckResponse
            // unchanged, so observers hear nothing.
            request { service.voteCheckAsync(authorization.toAuthToken()).await() }
                ?.takeIf { it.isSuccessful }?.body()?.let { voteCheckResponse.value = it }
        }
    }

    /**
     * Null when the request fails before any answer; the failure is logged.
     */
    private suspend fun <T> request(call: suspend () -> Response<T>): Response<T>? =
        try {
            call()
        } catch (e: CancellationException) {
            // Rethrown so cancelling the scope still stops the coroutine instead of being logged
            // and turned into null.
            throw e
        } catch (e: Exception) {
            Logger.getInstance().log(TAG, "Request failed: $e")
            null
        }

    override fun onCleared() {
        // Stops requests still running so they don't post to LiveData after the view model is
        // discarded.
        scope.cancel()
    }

    companion object {
        private const val TAG = "SubscriberClub"
    }
}
