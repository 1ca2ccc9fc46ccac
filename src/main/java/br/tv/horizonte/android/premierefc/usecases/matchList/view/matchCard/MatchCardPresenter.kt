/*
 * Leanback presenter that gives each new view holder its own MatchCardView wired to the shared
 * listener. It hands each non-null item to that card's bind; a null item leaves the card as it
 * was.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard

import android.view.ViewGroup

import androidx.leanback.widget.Presenter

class MatchCardPresenter(private val listener: MatchCardView.Listener?): Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        return ViewHolder(MatchCardView(context, listener))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        item?.also {
            (viewHolder.view as MatchCardView).bind(it)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) { /*nothing to do*/ }

}
