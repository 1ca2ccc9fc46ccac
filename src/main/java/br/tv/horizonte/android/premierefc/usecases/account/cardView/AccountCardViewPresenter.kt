/*
 * Adapts account cards to a Leanback row: it creates a fresh AccountCardView for each view holder
 * and hands each non-null item to that view's bind.
 */
package br.tv.horizonte.android.premierefc.usecases.account.cardView

import android.view.ViewGroup
import androidx.leanback.widget.Presenter

class AccountCardViewPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val context = parent.context
        val cardView = AccountCardView(context)
        return Presenter.ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        item?.let {
            (viewHolder.view as AccountCardView).bind(it)
        }
    }

    /**
     * Nothing to clear; the next bind overwrites the image and title.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}
}
