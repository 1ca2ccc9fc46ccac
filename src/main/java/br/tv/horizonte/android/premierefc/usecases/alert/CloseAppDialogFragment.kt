/*
 * Asks the user to confirm leaving the app. Confirming sets a result code for whichever activity
 * started this one and finishes it. Any other choice also finishes it, but first starts the main
 * screen when the dialog's activity is alone in its task, so the app stays open.
 */
package br.tv.horizonte.android.premierefc.usecases.alert

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.leanback.widget.GuidedAction

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel
import br.tv.horizonte.android.premierefc.main.MainActivity

import tv.com.selvoro.commons.utils.string

class CloseAppDialogFragment : TvDialogFragment() {

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        super.onCreateActions(actions, savedInstanceState)
        // Drops the last entry that the base class put in the list; removeAt(-1) would throw if
        // the list were empty.
        actions.removeAt(actions.size - 1)
    }

    override fun onActionClicked(actionId: Long) {
        val activityManager = (activity?.getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager

        // Counts the activities in the app's first task, using appTasks from API 23 and the
        // deprecated getRunningTasks below it; the count is null when no task is reported.
        val taskNumberActivities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityManager.appTasks.firstOrNull()?.taskInfo?.numActivities
        } else {
            @Suppress("DEPRECATION")
            activityManager.getRunningTasks(10).firstOrNull()?.numActivities
        }

        if (actionId == CLOSE_APP) {
            activity?.setResult(CLOSE_APP_RESULT_CODE)
            activity?.finish()
        } else {
            // The main screen is started only when this activity is the last one in its task; a
            // null count skips the launch and just finishes.
            if (taskNumberActivities != null && taskNumberActivities <= 1) {
                startActivity(Intent(requireActivity(), MainActivity::class.java))
            }
            activity?.finish()
        }
    }

    override fun viewModel(): TvDialogViewModel {
        return Companion.viewModel()
    }

    companion object {
        const val CLOSE_APP = 32L
        const val CLOSE_APP_REQUEST_CODE = 40
        const val CLOSE_APP_RESULT_CODE = 42
        fun viewModel() = TvDialogViewModel(
                string(R.string.close_app_message),
                "",
                null,
                listOf(
                        TvDialogActionViewModel(CLOSE_APP, "Sim, fechar"),
                        TvDialogActionViewModel(BACK_BUTTON_ID, "Não, quero continuar")
                ),
                R.layout.guidancestylist_error
        )
    }
}
