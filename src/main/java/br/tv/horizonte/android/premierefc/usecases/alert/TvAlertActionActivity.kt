/*
 * Hosts this package's alert dialogs in one activity. It picks the fragment from an int extra that
 * only the companion's intent factories set; a missing or unknown value falls back to the base
 * activity's fragment.
 */
package br.tv.horizonte.android.premierefc.usecases.alert

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActivity

class TvAlertActionActivity : TvDialogActivity() {

    /**
     * Left empty so the back key cannot close an alert; each fragment finishes the activity
     * itself.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun fragment(): Fragment {
        // The value is -1 when the extra is absent, which matches no alert type.
        val extra = intent.getIntExtra(ALERT_TYPE_EXTRA, -1)

        return when (extra) {
            CONNECTION -> ConnectionErrorFragment()
            LEAVE_APP -> CloseAppDialogFragment()
            DESCONTINUED_APP -> DescontinuedAppDialogFragment()
            else -> super.fragment()
        }
    }

    companion object {
        private const val ALERT_TYPE_EXTRA = "br.tv.horizonte.android.premierefc.usecases.alert.alertTypeExtra"
        private const val CONNECTION = 1
        private const val LEAVE_APP = 2
        private const val DESCONTINUED_APP = 3

        /**
         * The type constants are private, so callers choose an alert through these factories.
         */
        fun connectionErrorIntent(context: Context) = Intent(context, TvAlertActionActivity::class.java).apply {
            putExtra(ALERT_TYPE_EXTRA, CONNECTION)
        }

        fun leaveAppIntent(context: Context): Intent = Intent(context, TvAlertActionActivity::class.java).apply {
            putExtra(ALERT_TYPE_EXTRA, LEAVE_APP)
        }

        fun descontinuedAppIntent(context: Context): Intent = Intent(context, TvAlertActionActivity::class.java).apply {
            putExtra(ALERT_TYPE_EXTRA, DESCONTINUED_APP)
        }
    }
}
