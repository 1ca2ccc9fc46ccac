/*
 * Fetches simulcasts through SimulcastApi and gives the caller one simulcast together with an md5
 * hash of it. loadSimulcast wraps the caller's Callback in a SimulcastApi.Callback. On success,
 * onSimulcastApiSuccess picks the simulcast and builds its hash with SimulcastHashBuilder. On
 * failure, the Throwable goes straight to the caller's onError.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain

import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.SimulcastApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers.SimulcastHashBuilder

class SimulcastInteractor(
    private val simulcastApi: SimulcastApi,
    val placeholderSimulcast: SimulcastModel
) {


    fun loadSimulcast(callback: Callback) {
        simulcastApi.getSimulcast(simulcastApiCallback(callback))
    }


    private fun simulcastApiCallback(callback: Callback): SimulcastApi.Callback {

        return object : SimulcastApi.Callback {
            override fun onSuccess(result: List<SimulcastModel>) {
                onSimulcastApiSuccess(callback, result)
            }

            override fun onFailure(error: Throwable) {
                callback.onError(error)
            }

        }

    }


    private fun onSimulcastApiSuccess(callback: Callback, result: List<SimulcastModel>) {

        // Only the first entry is used. An empty list falls back to placeholderSimulcast, so a
        // successful call always ends in onReceiveSimulcast, never in onError.
        val simulcastModel = result.getOrNull(0) ?: placeholderSimulcast

        callback.onReceiveSimulcast(
            simulcast = simulcastModel,
            resultHash = getHashFromSimulcast(simulcastModel)
        )
    }

    private fun getHashFromSimulcast(simulcast: SimulcastModel): String =
        SimulcastHashBuilder(simulcast).build()


    interface Callback {
        fun onReceiveSimulcast(simulcast: SimulcastModel, resultHash: String)

        fun onError(e: Throwable)
    }
}
