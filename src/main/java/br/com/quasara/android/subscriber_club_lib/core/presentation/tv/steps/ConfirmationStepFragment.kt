/*
 * Confirmation step of the TV vote flow, built from leanback guided-step parts: guidance text plus
 * a confirm and a back action. Confirming turns the placeholder team into a null team id, sends
 * the vote through the activity's view model and waits for one status from voteResponse.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.tv.steps

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import br.com.quasara.android.subscriber_club_lib.R
import br.com.quasara.android.subscriber_club_lib.core.domain.model.NewVote
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModelFactory
import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.observeOnce

/**
 * Asks the user to confirm the chosen team, then sends the vote. A registered vote closes the vote
 * screen; a refused one shows the error step. The vote's values are kept in the arguments, so a
 * step the system brings back still votes; the badge is not, and such a step shows none.
 */
internal class ConfirmationStepFragment() : GuidedStepSupportFragment() {

    /**
     * The system recreates the step through the no-argument constructor; this one fills the
     * arguments that the lazy properties read.
     */
    constructor(authorization: String, team: Team, product: String, badge: Drawable) : this() {
        arguments = bundleOf(AUTHORIZATION to authorization, TEAM to team, PRODUCT to product)
        this.badge = badge
    }

    /**
     * Lazy so the arguments are read after attachment; the !! relies on the secondary constructor
     * having set them.
     */
    private val authorization by lazy { requireArguments().getString(AUTHORIZATION)!! }
    private val team by lazy { requireArguments().getSerializable(TEAM) as Team }
    private val product by lazy { requireArguments().getString(PRODUCT)!! }
    private var badge: Drawable? = null

    /**
     * Scoped to the hosting activity, so it is the same instance other users in that activity get.
     */
    private val viewModel by lazy {
        TeamRegistrationViewModelFactory.make(requireActivity())
    }

    override fun onProvideTheme(): Int = R.style.Theme_Leanback_GuidedStep

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // The placeholder has no real team name to show, so a separate text is used.
        val description = if (team.id == Constants.EMPTY_VOTE)
            getString(R.string.vote_tv_confirmation_no_team)
        else
            getString(R.string.vote_tv_confirmation_team, team.nome)
        return GuidanceStylist.Guidance(
            getString(R.string.vote_tv_confirmation_title), description, "", badge
        )
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_CONFIRM)
                .title(R.string.vote_tv_confirm)
                .build()
        )
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_BACK)
                .title(R.string.vote_tv_back)
                .build()
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        if (action.id == ACTION_CONFIRM) {
            // Example: the placeholder's EMPTY_VOTE id is sent as null, a blank vote; a team with
            // id 12 is sent as 12.
            val teamId = if (team.id == Constants.EMPTY_VOTE) null else team.id
            viewModel.vote(authorization, NewVote(teamId, null, product, Constants.ANDROID))
            // Observing after the call still catches the result, because the launch on the main
            // dispatcher sets it only after this handler returns.
            viewModel.voteResponse.observeOnce(this, {
                // Any other status, including USER_VOTE_ERROR when no answer came, shows the error
                // step.
                if (it == Constants.VOTE_SUCCESS) {
                    requireActivity().finish()
                } else {
                    add(parentFragmentManager, ErrorStepFragment())
                }
            })
        } else {
            // Back returns to the previous step on the fragment back stack.
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        private const val ACTION_CONFIRM = 1L
        private const val ACTION_BACK = 2L
        private const val AUTHORIZATION = "authorization"
        private const val TEAM = "team"
        private const val PRODUCT = "product"
    }
}
