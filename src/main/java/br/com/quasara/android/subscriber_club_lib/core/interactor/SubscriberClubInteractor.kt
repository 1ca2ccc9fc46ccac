package br.com.quasara.android.subscriber_club_lib.core.interactor

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import br.com.quasara.android.subscriber_club_lib.api.SelectedTeam
import br.com.quasara.android.subscriber_club_lib.api.SubscriberClubSDK
import br.com.quasara.android.subscriber_club_lib.core.data.remote.TeamRegistrationService
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.domain.model.VoteCheckResponse
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModelFactory
import br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.editvote.EditVoteActivity
import br.com.quasara.android.subscriber_club_lib.core.presentation.tv.VoteTVActivity
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.toAuthToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Asks the vote check endpoint and opens the vote screens. Callbacks run on the main thread; one
 * that waits on a vote screen runs once the activity resumes after that screen has closed.
 */
class SubscriberClubInteractor(
    private val activity: FragmentActivity,
    private val service: TeamRegistrationService = TeamRegistrationViewModelFactory.service
) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * A user who has voted gets the team (a blank vote gives the placeholder team's name). One who
     * has not gets the TV vote screen, then the vote it registered, or a failure when none was.
     */
    fun checkVote(glbId: String, callback: SubscriberClubSDK.CheckVoteCallback) {
        voteCheck(glbId, callback::onFailure) { response ->
            if (response.hasTeam) {
                callback.onResult(response.votedTeam())
            } else {
                VoteTVActivity.start(activity, glbId, SubscriberClubSDK.PRODUCT_ID)
                onVoteScreenClosed {
                    voteCheck(glbId, callback::onFailure) { newResponse ->
                        if (newResponse.hasTeam) callback.onResult(newResponse.votedTeam())
                        else callback.onFailure(Exception("No vote registered"))
                    }
                }
            }
        }
    }

    /**
     * Opens the edit screen on the current vote and delivers the vote that stands once it closes;
     * null for a blank vote or none.
     */
    fun editVote(glbId: String, callback: SubscriberClubSDK.EditVoteCallback) {
        voteCheck(glbId, callback::onFailure) { response ->
            EditVoteActivity.start(activity, response.selectedTeam, glbId)
            onVoteScreenClosed {
                voteCheck(glbId, callback::onFailure) { callback.onResult(it.selectedTeam) }
            }
        }
    }

    fun verifyVote(glbId: String, callback: SubscriberClubSDK.GetVoteCallback) {
        voteCheck(glbId, callback::onFailure) { callback.onResult(it.selectedTeam) }
    }

    fun onDestroy() {
        scope.cancel()
    }

    private fun VoteCheckResponse.votedTeam(): SelectedTeam =
        selectedTeam ?: SelectedTeam(null, null, Team.createEmptyTeam().nome)

    private fun voteCheck(
        glbId: String,
        onFailure: (Throwable) -> Unit,
        onResult: (VoteCheckResponse) -> Unit
    ) {
        scope.launch {
            val response = try {
                service.voteCheckAsync(glbId.toAuthToken()).await()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onFailure(e)
                return@launch
            }
            val body = response.body()
            if (response.isSuccessful && body != null) onResult(body) else onFailure(HttpException(response))
        }
    }

    /**
     * Runs the action on the first resume that follows a pause of the activity, that is when the
     * screen started on top of it has closed.
     */
    private fun onVoteScreenClosed(action: () -> Unit) {
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            private var paused = false

            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> paused = true
                    Lifecycle.Event.ON_RESUME -> if (paused) {
                        source.lifecycle.removeObserver(this)
                        action()
                    }
                    Lifecycle.Event.ON_DESTROY -> source.lifecycle.removeObserver(this)
                    else -> Unit
                }
            }
        })
    }
}
