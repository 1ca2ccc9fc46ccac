/*
 * A leanback guided step with a title, a description and a single close action, showing no icon.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.tv.steps

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import br.com.quasara.android.subscriber_club_lib.R

/**
 * Tells the user that the vote could not go on; its only action closes the vote screen.
 */
internal class ErrorStepFragment : GuidedStepSupportFragment() {

    /**
     * Same guided-step theme as the confirmation step, so the two look alike.
     */
    override fun onProvideTheme(): Int = R.style.Theme_Leanback_GuidedStep

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance =
        GuidanceStylist.Guidance(
            getString(R.string.vote_tv_error_title),
            getString(R.string.vote_tv_error_description),
            "",
            null
        )

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_CLOSE)
                .title(R.string.vote_tv_close)
                .build()
        )
    }

    /**
     * Any click finishes the host activity, ending the vote flow rather than returning to an
     * earlier step.
     */
    override fun onGuidedActionClicked(action: GuidedAction) {
        requireActivity().finish()
    }

    companion object {
        private const val ACTION_CLOSE = 1L
    }
}
