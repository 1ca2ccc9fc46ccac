/*
 * Serializable id and title for one dialog action, carried inside TvDialogViewModel.
 */
package br.tv.horizonte.android.premierefc.commons.screens.dialog

import android.content.Context
import androidx.leanback.widget.GuidedAction
import java.io.Serializable

open class TvDialogActionViewModel(open val id: Long, open val title: String) : Serializable {

    /**
     * Returns an unbuilt builder so overrides can add settings; the fragment calls build().
     */
    open fun toGuidedAction(context: Context): GuidedAction.Builder = GuidedAction.Builder(context)
        .id(id)
        .title(title)
}
