/*
 * Retrofit interface with one GET that fetches a video's record by its id.
 */
package br.tv.horizonte.android.premierefc.usecases.player.custom.api

import br.tv.horizonte.android.premierefc.commons.model.rest.VODModelRest

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface PlaybackApiService {

    @GET("videos/{mediaId}/")
    fun getVideo(@Path(value = "mediaId") mediaId: String): Call<VODModelRest>
}
