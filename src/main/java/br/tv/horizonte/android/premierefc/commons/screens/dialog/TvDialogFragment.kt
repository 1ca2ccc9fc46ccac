/*
 * Leanback guided-step fragment that shows a TvDialogViewModel. onCreate reads the model from its
 * arguments. onCreateView replaces the guidance container's children with the model's own layout,
 * filled with its texts. onCreateActions lists the model's actions followed by a fixed back
 * action. Clicks are passed by id to the hosting TvDialogActivity.
 */
package br.tv.horizonte.android.premierefc.commons.screens.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import br.tv.horizonte.android.premierefc.R

open class TvDialogFragment : GuidedStepSupportFragment() {

    private var viewModel: TvDialogViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must precede super.onCreate, because the base onCreate calls onCreateActions, which
        // reads viewModel.
        viewModel = viewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.findViewById<ViewGroup>(R.id.guidance_content_container)?.let { contentContainer ->
            viewModel?.let { viewModel ->
                val contentView = layoutInflater.inflate(viewModel.guidanceStylistResourceId, null)
                populateViewWithViewModel(contentView, viewModel)
                // Drops the stylist's default views so only the model's layout is shown.
                contentContainer.removeAllViews()
                contentContainer.addView(contentView)
            }
        }

        return view
    }

    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return TvDialogGuidanceStylist(R.layout.dialog_base_guidancestylist)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        return GuidanceStylist.Guidance(
            viewModel?.title ?: "",
            viewModel?.description ?: "",
            viewModel?.breadcrumb ?: "",
            null
        )
    }

    protected open fun viewModel(): TvDialogViewModel? {
        return this.arguments?.get(TvDialogActivity.ACTION_VIEW_MODEL) as? TvDialogViewModel
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        viewModel?.actions?.forEach {
            // context!! throws if the fragment is not attached when actions are created.
            actions.add(it.toGuidedAction(context!!).build())
        }

        // Appended after the model's actions every time, even when the list is empty.
        actions.add(GuidedAction.Builder(context)
            .id(BACK_BUTTON_ID)
            .title("Voltar")
            .build())
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        // A null action is ignored; otherwise only its id is forwarded.
        action?.let { onActionClicked(it.id) }
    }


    /**
     * Outside a TvDialogActivity the safe cast yields null and the click does nothing.
     */
    protected open fun onActionClicked(actionId: Long) {
        (activity as? TvDialogActivity)?.actionClicked(actionId)
    }

    protected open fun populateViewWithViewModel(view: View, viewModel: TvDialogViewModel) {
        // A null field or a view the layout lacks leaves that text as inflated.
        viewModel.title?.let {
            view.findViewById<TextView>(R.id.guidance_title)?.let {
                it.text = viewModel.title
            }
        }

        viewModel.description?.let {
            view.findViewById<TextView>(R.id.guidance_description)?.let {
                it.text = viewModel.description
            }
        }

        viewModel.breadcrumb?.let {
            view.findViewById<TextView>(R.id.guidance_breadcrumb)?.let {
                it.text = viewModel.breadcrumb
            }
        }
    }

    companion object {
        /**
         * Shared with ActionViewModel.BACK_ACTION and matched in TvDialogActivity.actionClicked.
         */
        val BACK_BUTTON_ID = 984321L
    }
}
