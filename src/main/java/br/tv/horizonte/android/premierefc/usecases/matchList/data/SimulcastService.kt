/*
 * Fetches simulcast channels through SimulcastApiService via RetryableRequestHelper and converts
 * each ChannelModelRest into a SimulcastModel before reporting to the callback.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.data

import tv.com.selvoro.commons.api.simulcast.SimulcastApiService
import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.commons.model.rest.ChannelModelRest
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.SimulcastApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tv.com.selvoro.commons.utils.RetryableRequestHelper

class SimulcastService: SimulcastApi {

    /**
     * The API service is created once, when this object is constructed.
     */
    val service = SimulcastApiService.init()

    override fun getSimulcast(callback: SimulcastApi.Callback) {
        RetryableRequestHelper<List<ChannelModelRest>>().request(service.getChannel(), object : Callback<List<ChannelModelRest>> {
            override fun onResponse(call: Call<List<ChannelModelRest>>?, response: Response<List<ChannelModelRest>>) {
                // The body is mapped before the success check, so a null body yields a null list
                // and goes to the failure branch.
                val simulcastList = response.body()?.map { SimulcastModel.fromModelRest(it) }
                if (response.isSuccessful && simulcastList != null) {
                    callback.onSuccess(simulcastList)
                } else {
                    // The failure message is the raw error body text, which may be null when the
                    // response carries none.
                    callback.onFailure(Throwable(response.errorBody()?.string()))
                }
            }

            override fun onFailure(call: Call<List<ChannelModelRest>>?, t: Throwable) {
                // Transport errors are forwarded unchanged.
                callback.onFailure(t)
            }
        })
    }
}
