/*
 * Contract for fetching simulcasts asynchronously; SimulcastInteractor calls getSimulcast, keeps
 * only the first SimulcastModel on success, and forwards any failure Throwable.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain.api

import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel

interface SimulcastApi {

    /**
     * Get simulcast remote
     * @param callback Callback
     */
    fun getSimulcast(callback: Callback)


    interface Callback {
        fun onSuccess(result: List<SimulcastModel>)
        fun onFailure(error: Throwable)
    }
}
