/*
 * Declares where live matches come from, and where finished matches come from, with an optional
 * team name that is null by default.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel

interface MatchesRepository {

    fun getLiveMatches(): List<MatchModel>

    fun getFinishedMatches(teamName: String? = null): List<MatchModel>

}
