/*
 * Pairs one championship with its loaded matches and the position it takes among the championships
 * shown.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain

import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel

data class ChampionshipMatches(
    val orderPosition: Int,
    val championship: Championship,
    val matches: List<MatchModel>
)
