package tv.com.selvoro.commons.api.simulcast

import retrofit2.Call
import retrofit2.http.GET

import br.tv.horizonte.android.premierefc.commons.model.rest.ChannelModelRest

interface SimulcastApiService {

    /**
     * Relative path, resolved against the Retrofit base URL; the result must be executed or
     * enqueued.
     */
    @GET("premiereplay/")
    fun getChannel(): Call<List<ChannelModelRest>>
}
