/*
 * Runs a team voting screen: it loads teams through the view model, shows them in a two-column
 * grid, lets the user pick one, sends a vote and then opens a success or error screen and
 * finishes. Control goes through LiveData: the activity calls view model methods (getTeams,
 * teamSelected, voteType, vote) and reacts to what they emit. teamList and team are shared by the
 * click callback and the vote path, so a team must be clicked before the vote button reads team.
 * The two string extras set by start go with every vote.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.vote

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quasara.android.subscriber_club_lib.R
import br.com.quasara.android.subscriber_club_lib.core.domain.model.NewVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModelFactory
import br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.ErrorActivity
import br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.SuccessVoteActivity
import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.observeOnce

class VoteActivity : AppCompatActivity(), TeamVoteRecyclerViewAdapter.TeamListItemClickListener {

    companion object {

        /**
         * The extra keys must match the ones read in onCreate, or authorization and product arrive
         * as empty strings.
         */
        fun start(
            activity: Activity,
            glbId: String,
            product: String
        ) {
            val intent = Intent(activity, VoteActivity::class.java)
            intent.putExtra("glbId_key", glbId)
            intent.putExtra("product_id", product)
            activity.startActivity(intent)
        }
    }

    /**
     * Filled from the glbId extra and passed to the view model as the vote's authorization.
     */
    private lateinit var authorization: String
    private lateinit var product: String
    /**
     * Last clicked team; being lateinit, it can only be read after onTeamListItemClick has run
     * once.
     */
    private lateinit var team: Team
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: TeamVoteRecyclerViewAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Used to look up clicks by position, so its order must match the list handed to the adapter.
     */
    private var teamList = mutableListOf<Team>()
    private val viewModel by lazy {
        TeamRegistrationViewModelFactory.make(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vote)

        // A missing extra becomes an empty string instead of null, so both lateinit fields are
        // always set here.
        authorization = intent.getStringExtra("glbId_key") ?: ""
        product = intent.getStringExtra("product_id") ?: ""

        // Observers are attached before getTeams() starts the load, so the team result and any
        // error already have a listener.
        observeError()
        observeTeams()
        getTeams()
        observeVoteType()
        observeSelectedTeam()
        voteButtonClick()
    }

    private fun observeError() {
        viewModel.teamListError.observeOnce(this, Observer {
            ErrorActivity.start(this@VoteActivity, it)
            finish()
        })
    }

    private fun observeTeams() {
        viewModel.teams.observeOnce(this, {
            // Adds the fetched teams, then one empty team at the end; with 20 results the grid has
            // 21 cells and position 20 is the empty entry.
            teamList.addAll(it.results)
            teamList.add(Team.createEmptyTeam())
            // The adapter gets a copy, so later changes to teamList do not reach it.
            recyclerViewSetup(teamList.toList())
        })
    }

    private fun recyclerViewSetup(teams: List<Team>) {
        recyclerView = findViewById(R.id.rv_vote_activity_team_list)
        layoutManager = GridLayoutManager(this, 2)
        adapter = TeamVoteRecyclerViewAdapter(this, teams, this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
    }

    private fun getTeams() {
        viewModel.getTeams()
    }

    private fun observeVoteType() {
        viewModel.teamVoteLiveData().observe(this, Observer {
            teamVote(it)
        })
        viewModel.emptyVoteLiveData().observe(this, Observer {
            emptyVote()
        })
    }

    private fun voteButtonClick() {
        findViewById<Button>(R.id.btn_vote).setOnClickListener {
            // Only the id is sent; the view model answers through teamVoteLiveData with a team id
            // or through emptyVoteLiveData, which picks teamVote or emptyVote.
            viewModel.voteType(team.id)
        }
    }

    private fun teamVote(selectedTeamId: Int) {
        // The second argument is always null here.
        val vote = NewVote(selectedTeamId, null, product, "android")
        vote(authorization, vote)
        observeVoteResponse()
    }

    private fun emptyVote() {
        // Same request as teamVote but with no team id.
        val vote = NewVote(null, null, product, "android")
        vote(authorization, vote)
        observeVoteResponse()
    }

    private fun vote(authorization: String, vote: NewVote) {
        viewModel.vote(authorization, vote)
    }

    /**
     * A null or non-success response opens ErrorActivity with that value, and a success opens
     * SuccessVoteActivity with the selected team; both paths finish this screen.
     */
    private fun observeVoteResponse() {
        viewModel.voteResponse.observeOnce(this, Observer {
            // Only HTTP 201 (Created) counts as a successful vote
            if (it == null || it != Constants.VOTE_SUCCESS) {
                ErrorActivity.start(this@VoteActivity, it)
                finish()
            } else {
                SuccessVoteActivity.start(this@VoteActivity, authorization, team, false)
                finish()
            }
        })
    }

    override fun onTeamListItemClick(clickedItemIndex: Int) {
        // clickedItemIndex is a position in the adapter's copy, which has the same order as
        // teamList, so the same team is read.
        team = teamList[clickedItemIndex]
        viewModel.teamSelected(team.id)
    }

    private fun observeSelectedTeam() {
        // teamSelected enables the button and scrolls, sameTeamSelected disables it, and
        // otherTeamSelected only scrolls, leaving the button as it was.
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
        // Both flags are set so the button takes taps and looks active; buttonDeactivate clears
        // both.
        findViewById<Button>(R.id.btn_vote).isClickable = true
        findViewById<Button>(R.id.btn_vote).isEnabled = true
    }

    private fun buttonDeactivate() {
        findViewById<Button>(R.id.btn_vote).isClickable = false
        findViewById<Button>(R.id.btn_vote).isEnabled = false
    }

    private fun smoothScroll() {
        findViewById<NestedScrollView>(R.id.nsv_vote_mob).isNestedScrollingEnabled = true
        findViewById<NestedScrollView>(R.id.nsv_vote_mob).isSmoothScrollingEnabled = true
        // Scroll down to the vote button after the selection has been rendered
        val handler = Handler()
        handler.postDelayed({
            // The target is far past the content, and smoothScrollTo stops at the bottom; for
            // example maxScrollAmount 400 gives 12000.
            val maxY = findViewById<NestedScrollView>(R.id.nsv_vote_mob).maxScrollAmount * 30
            findViewById<NestedScrollView>(R.id.nsv_vote_mob).smoothScrollTo(0, maxY)
        }, 600.toLong())
    }

    override fun onDestroy() {
        // Detaches each observer registered above before the base class tears down the lifecycle.
        viewModel.teamListError.removeObservers(this)
        viewModel.teams.removeObservers(this)
        viewModel.teamVoteLiveData().removeObservers(this)
        viewModel.emptyVoteLiveData().removeObservers(this)
        viewModel.voteResponse.removeObservers(this)
        viewModel.teamSelectedLiveData().removeObservers(this)
        viewModel.sameTeamSelectedLiveData().removeObservers(this)
        viewModel.otherTeamSelectedLiveData().removeObservers(this)
        super.onDestroy()
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() { }
}
