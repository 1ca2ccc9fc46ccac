/*
 * Replaces the list row's default select effect with a plain opacity change on its children.
 */
package br.tv.horizonte.android.premierefc.main

import android.view.View

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter

class MainListRowPresenter : ListRowPresenter() {
    override fun isUsingDefaultListSelectEffect(): Boolean {
        return false
    }

    override fun onSelectLevelChanged(vh: RowPresenter.ViewHolder?) {
        super.onSelectLevelChanged(vh)
    }

    override fun onRowViewSelected(vh: RowPresenter.ViewHolder?, selected: Boolean) {
        super.onRowViewSelected(vh, selected)
    }

    override fun applySelectLevelToChild(
        rowViewHolder: ListRowPresenter.ViewHolder?,
        childView: View?) {
            // Children of the selected row, or of a missing row holder, are fully opaque; children
            // of any other row are drawn at half opacity.
            if(rowViewHolder == null || rowViewHolder.isSelected){
                childView?.alpha =  1.0f
            }
            else{
                childView?.alpha = 0.5f
            }
    }

}
