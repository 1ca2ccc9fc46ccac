/*
 * Loads the team list through TeamRegistrationViewModel and shows it in a six-column TV grid, with
 * a placeholder empty-team entry added at the end. onCreate reads the authorization and product
 * extras and attaches the error, team-list and vote-type observers. A click stores the chosen team
 * and asks the view model for its vote type. The two vote streams then open a
 * ConfirmationStepFragment, using a badge loaded by Glide for a real team or a local drawable for
 * the empty choice. A list error opens ErrorStepFragment instead.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.tv

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quasara.android.subscriber_club_lib.R
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModel
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModelFactory
import br.com.quasara.android.subscriber_club_lib.core.presentation.tv.steps.ConfirmationStepFragment
import br.com.quasara.android.subscriber_club_lib.core.presentation.tv.steps.ErrorStepFragment
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.observeOnce
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

internal class VoteTVActivity : AppCompatActivity(),
    TeamRecyclerViewAdapterTV.TeamListItemClickListener {

    /**
     * The factory runs on first access, which happens in observeError during onCreate.
     */
    private val viewModel: TeamRegistrationViewModel by lazy {

        TeamRegistrationViewModelFactory.make(this)
    }

    private lateinit var authorization: String

    private lateinit var product: String

    private var teamList: MutableList<Team> = mutableListOf()

    private lateinit var selectedTeam: Team

    private var selectedPosition = RecyclerView.NO_POSITION

    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vote_tv)

        // A missing extra becomes an empty string; the keys must match those written in start().
        authorization = intent.getStringExtra("glbId_key") ?: ""

        product = intent.getStringExtra("product_id") ?: ""

        observeError()
        observeTeams()
        getTeams()
        observeVoteType()
    }

    companion object {

        /**
         * Puts the two values under the keys that onCreate reads back.
         */
        fun start(activity: Activity, glbId: String, productId: String) {

            val intent = Intent(activity, VoteTVActivity::class.java)
            intent.putExtra("glbId_key", glbId)
            intent.putExtra("product_id", productId)
            activity.startActivity(intent)
        }
    }

    private fun getTeams() {

        viewModel.getTeams()
    }

    private fun observeTeams() {

        viewModel.teams.observeOnce(
            this,
            Observer { response ->

                teamList.addAll(response.results)
                // The placeholder goes last, so the empty choice is the final grid cell; its id
                // makes the adapter use the empty-row layout.
                teamList.add(Team.createEmptyTeam())

                // The adapter gets a copy, while clicks index teamList; positions line up only
                // while teamList keeps the copy's order.
                recyclerViewSetup(teamList.toList())
            })
    }

    private fun observeError() {

        viewModel.teamListError.observeOnce(
            this,
            Observer {
                GuidedStepSupportFragment.add(supportFragmentManager, ErrorStepFragment())
            }
        )
    }

    private fun observeVoteType() {

        // Both observers read selectedTeam. That lateinit is set in onTeamListItemClick before
        // voteType is called, so it must be assigned before either stream emits.
        viewModel.teamVoteLiveData().observe(
            this,
            Observer {
                startGuidedStep(selectedTeam)
            }
        )

        viewModel.emptyVoteLiveData().observe(
            this,
            Observer {
                startGuidedStepWithEmptyTeam(selectedTeam)
            }
        )
    }

    override fun onTeamListItemClick(clickedItemIndex: Int, clickedTeamName: String) {

        // The adapter position is used directly as an index into teamList.
        selectedTeam = teamList[clickedItemIndex]
        selectedPosition = clickedItemIndex
        viewModel.voteType(selectedTeam.id)
    }

    private fun startGuidedStep(team: Team) {

        var badge: Drawable? = null

        // The confirmation step is added from onResourceReady, so it appears only after the medium
        // badge has loaded.
        Glide.with(this).load(team.escudoMedio).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                badge = resource
                GuidedStepSupportFragment.add(
                    supportFragmentManager,
                    ConfirmationStepFragment(authorization, team, product, badge!!)
                )
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    private fun startGuidedStepWithEmptyTeam(team: Team) {

        // The empty choice uses the bundled empty_badge drawable, so no network load is needed.
        val badge = resources.getDrawable(R.drawable.empty_badge, null)
        GuidedStepSupportFragment.add(
            supportFragmentManager, ConfirmationStepFragment(
                authorization, team, product, badge
            )
        )
    }

    private fun recyclerViewSetup(teams: List<Team>) {

        recyclerView = findViewById(R.id.rv_vote_tv_team_list)

        val adapter = TeamRecyclerViewAdapterTV(
            teams,
            this,
            this
        )

        recyclerView.adapter = adapter

        // Six columns with vertical scrolling; the placeholder therefore lands in the last row.
        recyclerView.layoutManager =
            GridLayoutManager(this, 6, RecyclerView.VERTICAL, false)
    }

    override fun onDestroy() {

        // Only the team and error observers are removed here; the vote observers rely on observe's
        // lifecycle owner.
        viewModel.teams.removeObservers(this)

        viewModel.teamListError.removeObservers(this)

        super.onDestroy()
    }

    /**
     * Empty body, so pressing back does nothing on this screen.
     */
    override fun onBackPressed() {}
}
