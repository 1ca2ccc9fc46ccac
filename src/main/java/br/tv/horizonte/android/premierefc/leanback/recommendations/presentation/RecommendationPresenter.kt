/*
 * Turns domain recommendations into view models for the notification cards, building a title, a
 * dated description and a thumbnail bitmap for each match.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

import android.graphics.Bitmap

import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.utils.DateUtils
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.MatchRecommendation
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets.MatchThumbnailFactory

class RecommendationPresenter() {

    fun formatRecommendations(recommendations: List<MatchRecommendation>): List<RecommendationViewModel> {
        // mapNotNull drops any recommendation whose thumbnail factory returns null. Output keeps
        // the input order but may be shorter.
        return recommendations.mapNotNull { recommendation ->
            val bitmap = buildThumbnail(recommendation.match)

            bitmap?.let {
                val title = buildTitle(recommendation.match)
                val description = buildDescription(recommendation.match)
                RecommendationViewModel(recommendation.match.matchId.toInt(), title, description, recommendation.match, it, isLive = recommendation.isLive)
            }
        }
    }

    private fun buildTitle(match: MatchModel): String {
        // The home team comes first, so team names A and B give "A x B".
        return "${match.homeTeam.name} x ${match.awayTeam.name}"
    }

    private fun buildDescription(match: MatchModel): String {
        // capitalize() upper-cases only the first character, which is the leading weekday name of
        // the "EEEE, dd/MM - HH:mm" pattern.
        return DateUtils.formatDate(match.matchDate, "EEEE, dd/MM - HH:mm").capitalize()
    }

    private fun buildThumbnail(match: MatchModel): Bitmap? {
        val application = PremiereApplication.sharedInstance

        return MatchThumbnailFactory.create(application, match)
    }
}
