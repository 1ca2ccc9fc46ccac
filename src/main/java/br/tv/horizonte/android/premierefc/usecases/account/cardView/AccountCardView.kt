/*
 * Renders one account entry as a card: bind accepts any item, acts only on an
 * AccountCardViewModel, and copies its drawable and title into the inflated layout's views.
 */
package br.tv.horizonte.android.premierefc.usecases.account.cardView

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard.BindableCardView

class AccountCardView(context: Context) : BindableCardView(context) {

    override val dataContainerView: View
        get() = findViewById(R.id.account_data_container)
    override val layoutResource: Int
        get() = R.layout.account_card_view

    override val titleView: TextView?
        get() = findViewById(R.id.account_title)

    /**
     * Returns null, so this card exposes no subtitle view.
     */
    override val subtitleView: TextView?
        get() = null

    /**
     * Items of any other type are ignored, leaving the card's views unchanged.
     */
    override fun bind(data: Any) {
        if (data is AccountCardViewModel) {
            displayAccountViewModel(data)
        }
    }

    private fun displayAccountViewModel(viewModel: AccountCardViewModel) {
        findViewById<ImageView>(R.id.account_image_view).setImageResource(viewModel.imageResourceId)
        titleView?.text = viewModel.title
    }
}
