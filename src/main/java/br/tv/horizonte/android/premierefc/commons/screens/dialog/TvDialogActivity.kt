/*
 * Hosts a dialog screen. The companion builds Intents that carry a TvDialogViewModel. onCreate
 * copies that model into the fragment's arguments and swaps the fragment into the container. The
 * fragment reports clicks back through actionClicked. Subclasses can supply another fragment or
 * handle more action ids.
 */
package br.tv.horizonte.android.premierefc.commons.screens.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.utils.putSerializable

open class TvDialogActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_activity)

        val fragment = this.fragment()
        // A missing or mismatched extra gives null, and the fragment is then added without a
        // model, so it shows empty texts and only the back action.
        val actionViewModel = this.intent.getSerializableExtra(ACTION_VIEW_MODEL) as? TvDialogViewModel
        actionViewModel?.let {
            fragment.putSerializable(ACTION_VIEW_MODEL, it)
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.tv_dialog_framelayout_fragment_container, fragment)
            .commit()
    }

    protected open fun fragment(): Fragment {
        return TvDialogFragment()
    }

    open fun actionClicked(actionId: Long) {
        when (actionId) {
            // Only the back id is handled here; any other id is ignored unless a subclass
            // overrides this.
            TvDialogFragment.BACK_BUTTON_ID -> finish()
        }
    }

    companion object {

        val ACTION_VIEW_MODEL = "br.tv.horizonte.android.premierefc.commons.view.dialog.actionviewmodel"

        fun intent(viewModel: TvDialogViewModel, context: Context) =
            Intent(context, TvDialogActivity::class.java).apply {
                putExtra(ACTION_VIEW_MODEL, viewModel)
            }

        /**
         * Error dialogs put the message in the title, leave description and breadcrumb empty, and
         * list no actions, so back is the only choice.
         */
        fun errorIntent(message: String, context: Context) =
            intent(
                TvDialogViewModel(
                    title = message,
                    description = "",
                    breadcrumb = "",
                    guidanceStylistResourceId = R.layout.guidancestylist_error,
                    actions = emptyList()
                ),
                context
            )
    }
}
