/*
 * Renders one VOD item as a card: bind accepts any object but only fills the layout when given a
 * VOD, writing description and duration, loading the thumbnail through AppGlideModule and showing
 * the subtitle only for goals.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail.vodCard

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.domain.vod.VOD
import br.tv.horizonte.android.premierefc.commons.utils.svg.AppGlideModule
import br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard.BindableCardView

class VODCardView(context: Context) : BindableCardView(context) {

    /**
     * Each of these getters calls findViewById on every access, so they always refer to the views
     * of the currently inflated layout.
     */
    override val dataContainerView: View get() = findViewById<LinearLayout>(R.id.card_data_container)

    override val titleView: TextView get() = findViewById<TextView>(R.id.card_title_textview)

    override val subtitleView: TextView get() = findViewById<TextView>(R.id.card_subtitle_textview)

    override val layoutResource: Int get() = R.layout.view_vod_card

    override fun bind(data: Any) {
        // Non-VOD data is ignored silently, leaving whatever the card showed before.
        if (data !is VOD) return

        displayVOD(data)
    }

    private fun displayVOD(vod: VOD) {
        findViewById<TextView>(R.id.card_title_textview).text = vod.description
        findViewById<TextView>(R.id.duration_textview).text = vod.duration

        AppGlideModule.load(context, vod.thumbUrl, findViewById<ImageView>(R.id.image_thumb_imageview))
        // Both branches are needed because views get reused: a goal card rebound to a non-goal VOD
        // must hide the subtitle again.
        if (vod.isGoal) findViewById<TextView>(R.id.card_subtitle_textview).visibility = View.VISIBLE
        else findViewById<TextView>(R.id.card_subtitle_textview).visibility = View.GONE
    }
}
