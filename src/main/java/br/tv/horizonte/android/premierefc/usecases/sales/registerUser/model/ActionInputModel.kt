/*
 * Describes an editable text action and turns it into a leanback GuidedAction builder;
 * actionFromGuidedAction rebuilds the model from a built action.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model

import android.content.Context

import androidx.leanback.widget.GuidedAction

import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel

open class ActionInputModel(override val id: Long, override val title: String, val inputType: Int, val description: String) : TvDialogActionViewModel(id = id, title = title) {
    /**
     * inputType applies to both the displayed and the editing state, and the description is also
     * shown while editing; editTitle is empty, so editing starts from a blank value.
     */
    override fun toGuidedAction(context: Context): GuidedAction.Builder {
        return GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .editTitle("")
                .inputType(inputType)
                .editInputType(inputType)
                .focusable(true)
                .description(description)
                .editDescription(description)
                .editable(true)
    }

    companion object {
        /**
         * Copies the id, title, inputType and description back from the action.
         */
        fun actionFromGuidedAction(action: GuidedAction): ActionInputModel {
            return ActionInputModel(id = action.id, title = action.title.toString(), inputType = action.inputType, description = action.description.toString())
        }
    }
}
