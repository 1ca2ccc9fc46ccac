/*
 * Shows a subscription-success dialog built on TvDialogFragment, with the single action described
 * by viewModel. Clicking any action closes the hosting activity.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.success

import android.os.Bundle
import androidx.leanback.widget.GuidedAction
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel

class SuccessSubscriptionFragment : TvDialogFragment() {
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        super.onCreateActions(actions, savedInstanceState)
        // Drops the last action in the list after the superclass has filled it. The superclass
        // must leave at least one action, because removeAt on an empty list throws.
        actions.removeAt(actions.size - 1)
    }

    override fun onActionClicked(actionId: Long) {
        // The action id is ignored. When the fragment is detached and activity is null, nothing
        // happens.
        activity?.finish()
    }

    override fun viewModel(): TvDialogViewModel {
        return TvDialogViewModel(
            actions = listOf(
                TvDialogActionViewModel(
                    id = BACK_BUTTON_ID,
                    title = "Concluir"
                )
            ),
            guidanceStylistResourceId = R.layout.guidancestylist_success_subscription
        )
    }
}
