/*
 * Warns that the app is being discontinued and lets the user either stay or open a store page for
 * the package named in a string resource. The message text depends on whether the current time is
 * before a limit that is parsed once, so viewModel() builds a new model on each call instead of
 * sharing one from the companion. The store action opens the store; any other action, or a failure
 * to open it, finishes the activity.
 */
package br.tv.horizonte.android.premierefc.usecases.alert

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.leanback.widget.GuidedAction

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel
import br.tv.horizonte.android.premierefc.commons.utils.DateUtils

import java.util.Date

import tv.com.selvoro.commons.utils.string

class DescontinuedAppDialogFragment : TvDialogFragment() {
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        super.onCreateActions(actions, savedInstanceState)
        actions.removeAt(actions.size - 1)
    }

    /**
     * Opening the store leaves this activity running behind it.
     */
    override fun onActionClicked(actionId: Long) {
        if (actionId == GO_TO_PLAY_STORE) {
            displayPlayStore()
        } else {
            activity?.finish()
        }
    }

    private fun displayPlayStore() {
        try {
            val appPackageName = string(R.string.descontinued_app_redirect)
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (e: ActivityNotFoundException) {
                // When no app handles market: URIs, the same package is opened as a web page.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        } catch (t: Throwable) {
            // Any other failure, including one in the web fallback, finishes the activity instead
            // of crashing.
            activity?.finish()
        }
    }

    private fun viewModelMessage(): String {
        // A negative compareTo means the current time is still before the limit and selects the
        // shorter text; at or after the limit, the longer text is shown.
        return if(Date().compareTo(descontinuationCountdownLimit) < 0) {
            "Baixe o app do globoesporte.com para continuar\n" +
            "assistindo, ao vivo, a maior cobertura\n" +
            "dos Estaduais e Brasileirão pelo Premiere.\n"
        } else {
            "Esse aplicativo será descontinuado\n" +
            "no dia 02 de fevereiro.\n" +
            "Baixe o app do globoesporte.com para continuar\n" +
            "assistindo, ao vivo, a maior cobertura\n" +
            "dos Estaduais e Brasileirão pelo Premiere.\n"
        }
    }

    override fun viewModel(): TvDialogViewModel {
        return TvDialogViewModel(
            "Esse aplicativo será descontinuado\n" +
                    "em breve.",
            viewModelMessage(),
            null,
            listOf(
                TvDialogActionViewModel(CONTINUE, "Continuar no Premiere"),
                TvDialogActionViewModel(GO_TO_PLAY_STORE, "Ir para o Globo Esporte")
            ),
            R.layout.guidancestylist_error
        )
    }

    companion object {
        /**
         * Parsed on first access and then shared by all instances.
         */
        private val descontinuationCountdownLimit by lazy { DateUtils.formatDate("22/01/2020 00:00", "dd/MM/yyyy HH:mm") }
        private const val GO_TO_PLAY_STORE = 5L
        private const val CONTINUE = 3L
    }
}
