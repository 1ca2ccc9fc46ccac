/*
 * Contract for fetching championships asynchronously; implementations report through Callback,
 * either a list of Championship on success or a Throwable on failure.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain.api

import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship

interface ChampionshipListApi {

    /**
     * Get List of championship
     * @param callback Callback
     */
    fun getChampionships(callback: Callback)

    interface Callback {
        fun onSuccess(result: List<Championship>)
        fun onFailure(error: Throwable)
    }
}
