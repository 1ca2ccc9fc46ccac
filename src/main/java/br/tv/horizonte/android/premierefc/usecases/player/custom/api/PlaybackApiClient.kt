/*
 * Fetches a video record by media id and hands back its urlForConsumption. It uses a Retrofit
 * service with a Gson converter, and each request goes through RetryableRequestHelper.
 */
package br.tv.horizonte.android.premierefc.usecases.player.custom.api

import br.tv.horizonte.android.premierefc.commons.model.rest.VODModelRest

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.commons.utils.RetryableRequestHelper

/**
 * Looks up the address a video is played from, on the same API as VODApiClient.
 */
class PlaybackApiClient {

    private val BASE_URL = "https://api-soccer.example/v1/"

    /**
     * Built once per client against the fixed base address and reused for each lookup.
     */
    private val service: PlaybackApiService = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(PlaybackApiService::class.java)

    /**
     * Exactly one of path and error is non-null.
     */
    fun getMediaUrl(mediaId: String, callback: (path: String?, error: Throwable?) -> Unit) {
        RetryableRequestHelper<VODModelRest>().request(service.getVideo(mediaId), object : Callback<VODModelRest> {
            override fun onResponse(call: Call<VODModelRest>, response: Response<VODModelRest>) {
                // A success status without urlForConsumption, and any error status, both report a
                // generated error naming the media id. Transport failures pass their Throwable on
                // unchanged.
                val url = response.body()?.urlForConsumption
                if (response.isSuccessful && url != null) {
                    callback(url, null)
                } else {
                    callback(null, Throwable("Vídeo $mediaId sem endereço para reprodução"))
                }
            }

            override fun onFailure(call: Call<VODModelRest>, t: Throwable) {
                callback(null, t)
            }
        })
    }
}
