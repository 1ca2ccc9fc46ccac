/*
 * Reduces a match list to an md5 string: setMatchList flattens the matches into one string and
 * keeps it, then build hashes that string; setMatchList returns the builder so both calls chain.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.utils.md5

class MatchHashBuilder() {

    private var matchListData: String = ""

    fun setMatchList(matchlist: List<MatchModel>): MatchHashBuilder {

        matchListData = getMatchResultHash(matchlist)

        return this
    }


    fun build(): String {
        return matchListData.md5()
    }

    private fun getMatchResultHash(result: List<MatchModel>): String {
        // Sorting by numeric matchId makes the result independent of list order, with unparseable
        // ids sorting as 0; each match appends id, status rawValue, away score, home score, and a
        // missing score appends nothing.
        return result.sortedBy { it.matchId.toIntOrNull() ?: 0 }.let { list ->
            list.fold("",
                { carrier, model ->
                    carrier + (model.matchId) + (model.status.rawValue) +
                            (model.score?.awayScore?.toString() ?: "") + (model.score?.homeScore?.toString()
                        ?: "")

                })
        }
    }


}
