/*
 * A Leanback presenter that creates a MatchDetailCard for each view holder and binds MatchModel
 * items into it.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail.detailCard

import android.view.ViewGroup

import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.Presenter

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel

class MatchDetailPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The cast means this presenter only works inside a HorizontalGridView. Any other parent
        // throws a ClassCastException.
        val container = parent as HorizontalGridView
        container.setWindowAlignmentPreferKeyLineOverLowEdge(true)

        return ViewHolder(MatchDetailCard(parent.getContext()))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val card = viewHolder.view as MatchDetailCard
        // Items must be MatchModel instances. Any other type, or null, makes the cast throw.
        card.bind(item as MatchModel)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

}
