/*
 * Card that shows either a match or a simulcast entry in the match list. bind picks a build path
 * from the item's type and, for matches, from the status. A live match gets the normal match card
 * plus a dark overlay, a thumbnail and white text. Because cards are reused across items,
 * buildMatchCard resets what the live path changes, restoring the text colours saved in
 * defaultTextColors when a live match was first drawn. Focus gains are forwarded to a weakly held
 * listener after the base class has recoloured the card.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.commons.utils.DateUtils
import br.tv.horizonte.android.premierefc.commons.utils.svg.AppGlideModule

import java.lang.ref.WeakReference

class MatchCardView : BindableCardView {

    /**
     * Held weakly so the card does not keep the listener alive; once the listener is collected,
     * focus events are no longer reported.
     */
    private var listener: WeakReference<Listener>? = null
    /**
     * Id of the last bound match; binding a simulcast leaves it unchanged.
     */
    var bindedEntityId: String? = null
        private set
    /**
     * Text colors the live card overrides, captured before the first override.
     */
    private var defaultTextColors: Map<Int, ColorStateList>? = null

    constructor(context: Context) : super(context) {
        startConfig()
    }

    /**
     * Chains to the one-argument constructor, so the layout is inflated before the listener is
     * stored.
     */
    constructor(context: Context, listener: Listener?): this(context) {
        this.listener = if(listener != null) WeakReference(listener) else null
    }

    override val dataContainerView: View?
        get() = findViewById<LinearLayout>(R.id.card_data_container)

    override val titleView: TextView?
        get() = findViewById(R.id.card_title_textview)

    override val subtitleView: TextView?
        get() = findViewById(R.id.card_subtitle_textview)

    override val layoutResource: Int
        get() = R.layout.view_match_card

    /**
     * Items that are neither a MatchModel nor a SimulcastModel are ignored, and the card keeps
     * whatever it showed before.
     */
    override fun bind(data: Any) {
        when (data) {
            is MatchModel -> {
                bindedEntityId = data.matchId
                when (data.status) {
                    MatchStatus.live -> buildLiveMatchCard(data)
                    else -> buildMatchCard(data)
                }
            }
            is SimulcastModel -> buildSimulcastCard(data)
        }
    }

    private fun startConfig() {
        //nothing to do
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        // Runs after the base class has applied the focused colours; losing focus is not reported.
        if(gainFocus) listener?.get()?.onFocusedMatchCardView(this)
    }

    private fun buildLiveMatchCard(match: MatchModel) {
        // Monta as informações básicas da partida
        buildMatchCard(match)

        // Exibe o overlay escuro e a imagem do thumb para partidas ao vivo
        findViewById<FrameLayout>(R.id.dark_overlay_view).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.match_image_live_thumb_imageview)
                .also { AppGlideModule.load(context, match.mediaThumb, it) }

        // Altera a cor do texto para todos as informações para deixar mais visíveis
        if (defaultTextColors == null) {
            // Captured only once, before any white override, so the map holds the layout's own
            // colours. Capturing later would record white, and buildMatchCard could then never
            // undo it.
            defaultTextColors = listOf(R.id.awayTeamScore, R.id.awayTeamName, R.id.homeTeamScore,
                    R.id.homeTeamName, R.id.match_stadium_textview, R.id.versusTextView)
                    .associate { it to findViewById<TextView>(it).textColors }
        }
        findViewById<TextView>(R.id.awayTeamScore).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.awayTeamName).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.homeTeamScore).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.homeTeamName).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.match_stadium_textview).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.versusTextView).setTextColor(Color.WHITE)
    }

    /**
     * Sets only the header, overlay, thumbnail and the two texts; all other views keep the state
     * left by the previous bind.
     */
    private fun buildSimulcastCard(simulcast: SimulcastModel) {
        // Se esconde a label "X x Y"
        findViewById<LinearLayout>(R.id.match_header_container).visibility = View.INVISIBLE

        // Não usa o overlay escuro
        findViewById<FrameLayout>(R.id.dark_overlay_view).visibility = View.GONE

        // Carrega a imagem padrão do app
        findViewById<ImageView>(R.id.match_image_live_thumb_imageview)
                .also { AppGlideModule.load(context, R.drawable.thumb_app_card_24horas, it) }

        // Define os textos do card
        findViewById<TextView>(R.id.card_title_textview).text = simulcast.title
        findViewById<TextView>(R.id.card_subtitle_textview).text = simulcast.description
    }

    private fun buildMatchCard(match: MatchModel) {
        // Fixed at false, so the score is shown for every status except not_started.
        val isNeedToShowScore = false

        // Both views are reset here because the card may earlier have been bound to a simulcast,
        // which hides the header, or to a live match, which shows the overlay.
        findViewById<LinearLayout>(R.id.match_header_container).visibility = View.VISIBLE

        findViewById<FrameLayout>(R.id.dark_overlay_view).visibility = View.GONE

        // Restores the colours the live path overwrote. The map is null until a live match has
        // been bound to this card, and then nothing changes.
        defaultTextColors?.forEach { (id, colors) -> findViewById<TextView>(id).setTextColor(colors) }

        findViewById<ImageView>(R.id.homeTeamShield)
                .also { AppGlideModule.load(context, match.homeTeam.shieldSvgUrl, it, placeholderId = R.drawable.shield_placeholder) }
        findViewById<ImageView>(R.id.awayTeamShield)
                .also { AppGlideModule.load(context, match.awayTeam.shieldSvgUrl, it, placeholderId = R.drawable.shield_placeholder) }

        findViewById<TextView>(R.id.awayTeamName).text = match.awayTeam.abbreviation
        findViewById<TextView>(R.id.homeTeamName).text = match.homeTeam.abbreviation
        findViewById<TextView>(R.id.match_stadium_textview).text = match.stadium

        findViewById<TextView>(R.id.card_title_textview).text = match.championship.name
        findViewById<TextView>(R.id.card_subtitle_textview).text = DateUtils.friendlyFormatFromDate(match.matchDate).capitalize(); //Capitaliza a primeira letra da string

        // A missing score shows as 0, so a match with a null score gets 0 and 0, which stay hidden
        // if the match has not started.
        findViewById<TextView>(R.id.homeTeamScore).text = (match.score?.homeScore ?: 0).toString()
        findViewById<TextView>(R.id.awayTeamScore).text = (match.score?.awayScore ?: 0).toString()
        // The penalties row appears only when penaltiesScore exists; a missing side within it
        // shows as empty text.
        if (match.penaltiesScore != null) {
            findViewById<LinearLayout>(R.id.penaltiesScore).visibility = View.VISIBLE

            findViewById<TextView>(R.id.homeTeamPenaltiesScore).text = match.penaltiesScore?.homeScore?.toString() ?: ""
            findViewById<TextView>(R.id.awayTeamPenaltiesScore).text = match.penaltiesScore?.awayScore?.toString() ?: ""
        } else {
            findViewById<LinearLayout>(R.id.penaltiesScore).visibility = View.GONE
        }

        // Worked case: not_started gives false || false, so the scores are hidden; any other
        // status, including ended, shows them.
        showScore(match.status != MatchStatus.not_started || isNeedToShowScore)
        if(match.status == MatchStatus.ended) { showScore(true) }
    }

    private fun showScore(show: Boolean) {
        // INVISIBLE rather than GONE keeps the space the scores take in the layout.
        if (show) {
            findViewById<TextView>(R.id.awayTeamScore).visibility = View.VISIBLE
            findViewById<TextView>(R.id.homeTeamScore).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.awayTeamScore).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.homeTeamScore).visibility = View.INVISIBLE
        }
    }

    /**
     * Implemented by whoever needs to know which match card took focus; the presenter passes it to
     * each card it creates.
     */
    interface Listener {
        fun onFocusedMatchCardView(view: MatchCardView)
    }

}
