/*
 * Pairs a match with a flag that is set when its status was live.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel

data class MatchRecommendation(

    val isLive: Boolean,

    val match: MatchModel

)
