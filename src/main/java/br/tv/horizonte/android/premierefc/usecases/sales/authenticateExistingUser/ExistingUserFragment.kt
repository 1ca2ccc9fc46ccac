/*
 * Shows the first screen for an existing account: a leanback guided dialog that displays the
 * user's email and offers to log in or go back to change the email. The companion builds the
 * actions, onCreateActions trims them, and onActionClicked routes them to the hosting
 * AuthenticateExistingUserActivity. The activity then either switches to the password screen or
 * finishes as cancelled.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.GuidedAction
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel

class ExistingUserFragment: TvDialogFragment() {

    companion object {
        private const val PERFORM_LOGIN_ID = 10L

        private fun existingUserFragmentViewModel(): TvDialogViewModel {
            // The change-email action reuses BACK_BUTTON_ID, so choosing it takes the same branch
            // as back in onActionClicked and ends the whole activity with the cancelled code.
            val tvDialogActionsViewModel = listOf(
                    TvDialogActionViewModel(PERFORM_LOGIN_ID, "Fazer login"),
                    TvDialogActionViewModel(TvDialogFragment.BACK_BUTTON_ID, "Alterar email inserido"))
            return TvDialogViewModel(
                    actions = tvDialogActionsViewModel,
                    guidanceStylistResourceId = R.layout.guidancestylist_existing_user)
        }
    }

    override fun viewModel(): TvDialogViewModel {
        return existingUserFragmentViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupEmailTextView()
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Whatever super adds, its last entry is dropped afterwards. removeAt(size - 1) throws if
        // super leaves the list empty.
        super.onCreateActions(actions, savedInstanceState)

        //Removing the last option
        actions.removeAt(actions.size - 1)
    }

    override fun onActionClicked(actionId: Long) {
        // The as? casts make both branches do nothing when the fragment is hosted by any other
        // activity.
        if (actionId == PERFORM_LOGIN_ID) {
            (activity as? AuthenticateExistingUserActivity)?.showLoginFragment()
        } else if (actionId == TvDialogFragment.BACK_BUTTON_ID){
            (activity as? AuthenticateExistingUserActivity)?.loginCancelled()
        } else {
            super.onActionClicked(actionId)
        }
    }

    private fun setupEmailTextView() {
        val emailTextView: TextView? = view?.findViewById(R.id.already_existing_user_email_textview)
        // Reads the email the activity put into arguments; a missing value leaves the text empty.
        emailTextView?.text = arguments?.getString(AuthenticateExistingUserActivity.USER_EMAIL_EXTRAS_KEY)
    }
}
