/*
 * Leanback presenter that creates a VODCardView for each row holder and binds VOD items into it.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail.vodCard

import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import br.tv.horizonte.android.premierefc.commons.model.domain.vod.VOD

class VODRowPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = VODCardView(parent.context)
        return Presenter.ViewHolder(view)
    }

    /**
     * The item must be a VOD; a null or other type fails the cast before bind is reached.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        (viewHolder.view as VODCardView).bind(item as VOD)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}
}
