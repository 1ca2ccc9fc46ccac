/*
 * Converts REST match results into domain MatchModel lists and chooses which media a match uses.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList

import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchMedia
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRest

interface MatchApiResultProcessor {

    /**
     * Returns null when no media can be chosen.
     */
    fun selectMedia(matchId: String, medias: List<MatchMedia>): MatchMedia?

    fun proccessRestResult(matchRestResult: List<MatchModelRest>, championship: Championship): List<MatchModel>

    /**
     * Overload for results that belong to no specific championship.
     */
    fun proccessRestResult(matchRestResult: List<MatchModelRest>): List<MatchModel>

}
