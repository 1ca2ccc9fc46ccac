/*
 * Pairs a numeric code with a title and turns the pair into a built leanback GuidedAction whose id
 * is that code.
 */
package br.tv.horizonte.android.premierefc.commons.model.view

import android.content.Context
import androidx.leanback.widget.GuidedAction
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment

class ActionViewModel(val code: Long, val title: String) {

    fun toGuidedAction(context: Context): GuidedAction {
        return GuidedAction.Builder(context)
            .id(code)
            .title(title)
            .build()
    }

    companion object {
        /**
         * Uses the dialog fragment's back-button id, which TvDialogActivity.actionClicked handles
         * by finishing.
         */
        val BACK_ACTION = ActionViewModel(TvDialogFragment.BACK_BUTTON_ID, "Voltar")
    }
}
