/*
 * Blocks the user with a connection error dialog. Its single retry action closes the dialog only
 * once the network is back; otherwise the click does nothing and the dialog stays.
 */
package br.tv.horizonte.android.premierefc.usecases.alert

import android.os.Bundle

import androidx.leanback.widget.GuidedAction

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel
import br.tv.horizonte.android.premierefc.commons.utils.NetworkUtils

class ConnectionErrorFragment : TvDialogFragment() {

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        super.onCreateActions(actions, savedInstanceState)
        // Removes the base class's final action, so the list must not be empty.
        actions.removeAt(actions.size - 1)
    }

    override fun onActionClicked(actionId: Long) {
        // Every action id lands here. Without a connection nothing happens, and because the
        // hosting activity ignores the back key, retrying is the only way out. context!! throws
        // when the fragment is detached.
        if (NetworkUtils.isConnected(context!!)) {
            activity?.finish()
        }
    }

    override fun viewModel(): TvDialogViewModel {
        return Companion.viewModel()
    }

    companion object {
        val TRY_AGAIN_ACTION = 32L
        fun viewModel() = TvDialogViewModel(
            "Sinal de internet fraco ou inexistente",
            "Por favor, verifique sua conexão e tente novamente",
            null,
            listOf(
                TvDialogActionViewModel(TRY_AGAIN_ACTION, "Tentar Novamente")
            ),
            R.layout.guidancestylist_error
        )
    }
}
