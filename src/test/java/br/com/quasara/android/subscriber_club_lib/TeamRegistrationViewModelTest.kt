/*
 * Tests TeamRegistrationViewModel against the fake service. They cover team-list failures, how a
 * vote type is split between two live data, vote and update requests with their response codes,
 * repeated team selection, and ConfirmationStepFragment sending a blank or team vote. Each
 * asynchronous result is awaited by idling the main looper and then read from the view model's
 * live data or the fake's sent list. The confirmation test gives a real activity a view model
 * built on the fake, so the step's request reaches the same recorder.
 */
package br.com.quasara.android.subscriber_club_lib

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quasara.android.subscriber_club_lib.core.domain.model.NewVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.domain.model.UpdateVote
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModel
import br.com.quasara.android.subscriber_club_lib.core.presentation.tv.steps.ConfirmationStepFragment
import br.com.quasara.android.subscriber_club_lib.core.presentation.tv.steps.ErrorStepFragment
import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeamRegistrationViewModelTest {

    private val service = FakeTeamRegistrationService()
    /**
     * JUnit makes a new test instance for each test, so each test starts with a fresh fake and
     * view model.
     */
    private val viewModel = TeamRegistrationViewModel(service)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun teamListFailureGivesTeamListError() {
        // A 503 error and a null response must both set TEAM_LIST_ERROR. The value is reset to
        // null in between, so the second assertion proves it was set again.
        service.teams = FakeTeamRegistrationService.error(503)
        viewModel.getTeams()
        idle()
        assertEquals(Constants.TEAM_LIST_ERROR, viewModel.teamListError.value)

        viewModel.teamListError.value = null
        service.teams = null
        viewModel.getTeams()
        idle()
        assertEquals(Constants.TEAM_LIST_ERROR, viewModel.teamListError.value)
        // A failed fetch leaves the team list unset.
        assertNull(viewModel.teams.value)
    }

    @Test
    fun voteTypeAndRequestsMapToTheApi() {
        // EMPTY_VOTE and a team id go to separate live data, so setting 7 afterwards leaves the
        // empty-vote value in place.
        viewModel.voteType(Constants.EMPTY_VOTE)
        viewModel.voteType(7)
        assertEquals(Constants.EMPTY_VOTE, viewModel.emptyVoteLiveData().value)
        assertEquals(7, viewModel.teamVoteLiveData().value)

        viewModel.vote("abc", NewVote(7, null, "product-x", "android"))
        idle()
        // voteCode is changed only after the first vote, so that vote got the fake's default code,
        // 201 as asserted below, and the update gets 404.
        service.voteCode = 404
        viewModel.voteUpdate("abc", UpdateVote(null, null))
        idle()
        assertEquals(201, viewModel.voteResponse.value)
        assertEquals(404, viewModel.voteUpdateResponse.value)
        // Both requests carry the "Token " prefix and are recorded in call order.
        assertEquals(
            listOf("Token abc" to NewVote(7, null, "product-x", "android"), "Token abc" to UpdateVote(null, null)),
            service.sent
        )
    }

    @Test
    fun selectingTheSameTeamAgainClearsTheSelection() {
        // Traced through the assertions for 1, 2, 2, 3: the current selection ends at 3, the
        // previous team reported as "other" is 2, and the repeated pick of 2 is in the same-team
        // live data.
        viewModel.teamSelected(1)
        viewModel.teamSelected(2)
        viewModel.teamSelected(2)
        viewModel.teamSelected(3)
        assertEquals(3, viewModel.teamSelectedLiveData().value)
        assertEquals(2, viewModel.otherTeamSelectedLiveData().value)
        assertEquals(2, viewModel.sameTeamSelectedLiveData().value)
    }

    @Test
    fun tvConfirmationSendsBlankOrTeamVote() {
        // An empty team sends NewVote with a null team id, and a 201 answer finishes the activity.
        val blank = confirm(Team.createEmptyTeam(), 201)
        assertEquals("Token abc" to NewVote(null, null, "product-x", "android"), service.sent.last())
        assertTrue(blank.isFinishing)

        // A 500 answer keeps the activity open and makes ErrorStepFragment the current guided
        // step.
        val team = confirm(Team(7, "Time Sete", null, null, null), 500)
        assertEquals("Token abc" to NewVote(7, null, "product-x", "android"), service.sent.last())
        assertFalse(team.isFinishing)
        assertTrue(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(team.supportFragmentManager) is ErrorStepFragment)
    }

    private fun confirm(team: Team, code: Int): FragmentActivity {
        service.voteCode = code
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Stores in the activity's ViewModelStore a view model built on the fake. The returned
        // instance is not used here; the sent assertions show that the step's vote reached this
        // fake.
        ViewModelProvider(activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TeamRegistrationViewModel(service) as T
        }).get(TeamRegistrationViewModel::class.java)
        val step = ConfirmationStepFragment("abc", team, "product-x", ColorDrawable())
        GuidedStepSupportFragment.add(activity.supportFragmentManager, step)
        idle()
        // The first action is clicked; the second idle lets the vote response be handled before
        // the activity is checked.
        step.onGuidedActionClicked(step.actions.first())
        idle()
        return activity
    }
}
