/*
 * A focusable, clickable Leanback card that inflates its layout once at construction and fills it
 * from a MatchModel on each bind. Team shields load through AppGlideModule. Names, scores,
 * championship, round or phase, stadium and the formatted date are written into synthetic view
 * references. The penalties row is shown only when the match has a penalty score, and is hidden
 * otherwise.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail.detailCard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.leanback.widget.BaseCardView

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.utils.DateUtils
import br.tv.horizonte.android.premierefc.commons.utils.svg.AppGlideModule

import kotlinx.android.synthetic.main.view_match_detail_card.view.*

class MatchDetailCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCardView(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_match_detail_card, this, true)

        isFocusable = true
        isClickable = true
    }

    fun bind(matchModel: MatchModel) {
        with(matchModel) {
            AppGlideModule.load(context, homeTeam.shieldSvgUrl, homeTeamShield)
            homeTeamName.text = homeTeam.abbreviation
            // A missing score, or a missing side of it, shows as blank rather than as "null".
            homeTeamScore.text = score?.homeScore?.toString() ?: ""
            // Cleared first so that a reused card never keeps a previous match's penalty values.
            // The block at the end refills these only when penalties exist.
            homeTeamPenaltiesScore.text = ""

            AppGlideModule.load(context, awayTeam.shieldSvgUrl, awayTeamShield)
            awayTeamName.text = awayTeam.abbreviation
            awayTeamScore.text = score?.awayScore?.toString() ?: ""
            awayTeamPenaltiesScore.text = ""

            championshipName.text = championship.name
            // With round 3 this shows round_text formatted with "3". With no round it falls back
            // to the phase string. The qualifier is needed because the model also has a phase
            // property.
            this@MatchDetailCard.phase.text = if (round != null) resources.getString(R.string.round_text, round.toString()) else matchModel.phase
            teamVersus.text = resources.getString(R.string.team_versus_text,
                homeTeam.name,
                awayTeam.name
            )
            this@MatchDetailCard.stadium.text = matchModel.stadium
            // The pattern gives the weekday, day/month and time. capitalize uppercases the first
            // letter of the weekday name.
            date.text = DateUtils.formatDate(matchDate, "EEEE, dd/MM - HH:mm").capitalize()

            // Inside run, homeScore and awayScore come from the penalty score. The view names
            // still resolve to this card's synthetic views.
            penaltiesScore?.run {
                this@MatchDetailCard.penaltiesScore.visibility = View.VISIBLE

                homeTeamPenaltiesScore.text = homeScore?.toString() ?: ""
                awayTeamPenaltiesScore.text = awayScore?.toString() ?: ""
            } ?: run { this@MatchDetailCard.penaltiesScore.visibility = View.GONE }
        }
    }

}
