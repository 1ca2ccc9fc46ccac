/*
 * Serializable goal counts for a match, built from a nullable REST scores model.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain.match

import br.tv.horizonte.android.premierefc.commons.model.rest.ScoresModelRest
import java.io.Serializable

class Score(
    val homeScore: Int?,
    val awayScore: Int?,
    val matchId: Int?
) : Serializable {

    /**
     * Compares goals only and ignores matchId. A null argument counts as equal only when both of
     * this score's goals are null.
     */
    fun isEqual(to: Score?) =
        to?.homeScore == homeScore &&
            to?.awayScore == awayScore

    companion object {
        fun fromRestModel(modelRest: ScoresModelRest?): Score {
            return Score(
                homeScore = modelRest?.homeGoals,
                awayScore = modelRest?.awayGoals,
                matchId = modelRest?.matchId
            )
        }
    }
}
