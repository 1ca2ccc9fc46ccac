/*
 * Lets the user change a club vote by picking a team from a two-column grid and sending the new
 * choice through TeamRegistrationViewModel. The ViewModel does the deciding and the activity
 * mostly reacts. Clicks go to teamSelected, and its selection LiveData turn the edit button on or
 * off and scroll the page. Pressing the button calls voteType, which answers on either the
 * team-vote or empty-vote LiveData. That triggers voteUpdate, and the response opens the success
 * or error screen. All observers are registered in onCreate and removed in onDestroy.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.editvote

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quasara.android.subscriber_club_lib.R
import br.com.quasara.android.subscriber_club_lib.api.SelectedTeam
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.domain.model.UpdateVote
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModel
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModelFactory
import br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.ErrorActivity
import br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.SuccessVoteActivity
import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.observeOnce

class EditVoteActivity : AppCompatActivity(),
    TeamEditVoteRecyclerViewAdapter.TeamListItemClickListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: TeamEditVoteRecyclerViewAdapter
    /**
     * Set only in onTeamListItemClick, so it is read by the button handler and the success screen
     * only after a grid item has been clicked.
     */
    private lateinit var team: Team
    private lateinit var authorization: String
    private val viewModel: TeamRegistrationViewModel by lazy {
        TeamRegistrationViewModelFactory.make(this)
    }
    private val teamList = mutableListOf<Team>()
    /**
     * Team id the activity was started with, or -1 when the extra is absent; it is passed to the
     * adapter and gates the vote response.
     */
    private var selectedTeamId: Int = -1
    private var previousSelectedTeam: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_vote)

        selectedTeamId = intent.getIntExtra("team_id", -1)
        // Missing credential falls back to an empty string, which is still sent as the
        // authorization on voteUpdate.
        authorization = intent.getStringExtra("glbId_key") ?: ""

        observeError()
        observeTeams()
        getTeams()
        observeVoteType()
        observeSelectedTeam()
        updateVoteButtonClick()
    }

    private fun observeError() {
        // The first list-loading error replaces this screen with ErrorActivity.
        viewModel.teamListError.observeOnce(this, {
            ErrorActivity.start(this, it)
            this.finish()
        })
    }

    private fun observeTeams() {
        viewModel.teams.observeOnce(this, { teams ->
            teamList.addAll(teams.results)
            // An extra empty team is appended after the fetched results so the grid offers a
            // choice for an empty vote as its last cell.
            teamList.add(Team.createEmptyTeam())
            // The adapter gets a copy, while clicks index into teamList, so both must keep the
            // same order.
            recyclerViewSetup(teamList.toList())
        })
    }

    private fun recyclerViewSetup(teams: List<Team>) {
        recyclerView = findViewById(R.id.rv_edit_vote_activity_team_list)
        layoutManager = GridLayoutManager(this, 2)
        adapter = TeamEditVoteRecyclerViewAdapter(
            this,
            teams,
            selectedTeamId,
            this
        )
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
    }

    private fun getTeams() {
        viewModel.getTeams()
    }

    private fun observeVoteType() {
        // voteType emits on exactly one of these; a team vote carries the id, while an empty vote
        // sends both fields of UpdateVote as null.
        viewModel.teamVoteLiveData().observe(this, {
            editToTeamVote(it)
        })
        viewModel.emptyVoteLiveData().observe(this, {
            editToEmptyVote()
        })
    }

    private fun updateVoteButtonClick() {
        findViewById<Button>(R.id.btn_edit_vote).setOnClickListener {
            // Asks the ViewModel to classify the clicked team's id rather than sending the update
            // directly.
            viewModel.voteType(team.id)
        }
    }

    private fun editToTeamVote(selectedTeamId: Int) {
        editVote(
            UpdateVote(selectedTeamId, null)
        )
        observeVoteUpdateResponse()
    }

    private fun editToEmptyVote() {
        editVote(
            UpdateVote(null, null)
        )
        observeVoteUpdateResponse()
    }

    private fun editVote(updatedVote: UpdateVote) {
        viewModel.voteUpdate(authorization, updatedVote)
    }

    private fun observeVoteUpdateResponse() {
        // A response observer is added after each update request, so it is only listening while a
        // vote change is pending.
        viewModel.voteUpdateResponse.observeOnce(this, { error ->
            if (selectedTeamId != -1) {
                // Anything other than the success constant, including null, is shown as an error;
                // on success the clicked team is passed on.
                if (error == null || (error != Constants.VOTE_UPDATE_SUCCESS)) {
                    ErrorActivity.start(this, error)
                    this.finish()
                } else {
                    SuccessVoteActivity.start(this, authorization, team, true)
                    this.finish()
                }
            }
        })
    }

    override fun onTeamListItemClick(clickedItemIndex: Int) {
        // clickedItemIndex is the adapter position, which matches teamList because the adapter was
        // built from a copy of it.
        team = teamList[clickedItemIndex]
        viewModel.teamSelected(team.id)
    }

    private fun observeSelectedTeam() {
        // Three outcomes of teamSelected: a selection enables the button and scrolls, the same
        // team disables the button, and another team only scrolls.
        viewModel.teamSelectedLiveData().observe(this, {
            teamSelected()
        })
        viewModel.sameTeamSelectedLiveData().observe(this, {
            sameTeamSelected()
        })
        viewModel.otherTeamSelectedLiveData().observe(this, {
            otherTeamSelected()
        })
    }

    private fun teamSelected() {
        buttonActivate()
        smoothScroll()
    }

    private fun sameTeamSelected() {
        buttonDeactivate()
    }

    private fun otherTeamSelected() {
        smoothScroll()
    }

    private fun buttonActivate() {
        findViewById<Button>(R.id.btn_edit_vote).isClickable = true
        findViewById<Button>(R.id.btn_edit_vote).isEnabled = true
    }

    private fun buttonDeactivate() {
        findViewById<Button>(R.id.btn_edit_vote).isClickable = false
        findViewById<Button>(R.id.btn_edit_vote).isEnabled = false
    }

    private fun smoothScroll() {
        findViewById<NestedScrollView>(R.id.nsv_edit_vote_activity).isNestedScrollingEnabled = true
        findViewById<NestedScrollView>(R.id.nsv_edit_vote_activity).isSmoothScrollingEnabled = true
        // Handler() binds to the calling thread's looper, here the main thread, so the delayed
        // scroll runs on the UI thread after the grid has had 600 ms to lay out.
        Handler().postDelayed(
            {
                // The target y is maxScrollAmount times 30, e.g. 400 × 30 = 12000 px. This is well
                // past the content height, so the clamped smooth scroll ends at the bottom.
                findViewById<NestedScrollView>(R.id.nsv_edit_vote_activity).smoothScrollTo(
                    0, findViewById<NestedScrollView>(R.id.nsv_edit_vote_activity).maxScrollAmount * 30
                )
            },
            600 // value in milliseconds
        )
    }

    override fun onDestroy() {
        // Every LiveData observed above is detached for this owner before the activity is
        // destroyed.
        viewModel.teamListError.removeObservers(this)
        viewModel.teams.removeObservers(this)
        viewModel.teamVoteLiveData().removeObservers(this)
        viewModel.emptyVoteLiveData().removeObservers(this)
        viewModel.voteUpdateResponse.removeObservers(this)
        viewModel.teamSelectedLiveData().removeObservers(this)
        viewModel.sameTeamSelectedLiveData().removeObservers(this)
        viewModel.otherTeamSelectedLiveData().removeObservers(this)
        super.onDestroy()
    }

    companion object {
        fun start(activity: Activity, currentSelectedTeam: SelectedTeam?, glbId: String) {
            val intent = Intent(activity, EditVoteActivity::class.java)
            // A null current team is sent as Constants.EMPTY_VOTE, so team_id is always present in
            // the intent; the login id travels under glbId_key.
            if (currentSelectedTeam != null)
                intent.putExtra("team_id", currentSelectedTeam.id)
            else
                intent.putExtra("team_id", Constants.EMPTY_VOTE)
            intent.putExtra("glbId_key", glbId)
            activity.startActivity(intent)
        }
    }
}
