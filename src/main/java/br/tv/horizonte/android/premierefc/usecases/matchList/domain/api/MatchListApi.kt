package br.tv.horizonte.android.premierefc.usecases.matchList.domain.api

import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel

interface MatchListApi {

    /**
     * Get PREVIOUS match list (And Results)
     * @param championship Championship
     * @param page Int
     * @param callback Callback
     */
    fun getPreviousMatches(
        championship: Championship,
        page: Int,
        callback: Callback
    )

    /**
     * Get NEXT match list
     * @param championship Championship
     * @param page Int
     * @param callback Callback
     */
    fun getNextMatches(
        championship: Championship,
        page: Int,
        callback: Callback
    )

    /**
     * Get LIVE match list
     * @param page Int
     * @param callback Callback
     */
    fun getLiveMatches(page: Int, callback: Callback)


    /**
     * hasNextPage lets the caller decide whether to request another page for the same query.
     */
    interface Callback {
        fun onSuccess(result: List<MatchModel>, hasNextPage: Boolean)
        fun onFailure(error: Throwable)
    }
}
