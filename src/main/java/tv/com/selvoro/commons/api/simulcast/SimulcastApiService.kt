/*
 * Builds a Retrofit client for the simulcast API, whose single GET call fetches the channel list
 * and decodes it with Gson into ChannelModelRest objects; callers obtain an instance through init.
 */
package tv.com.selvoro.commons.api.simulcast

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

import br.tv.horizonte.android.premierefc.commons.model.rest.ChannelModelRest
import tv.com.selvoro.commons.R
import tv.com.selvoro.commons.utils.string

interface SimulcastApiService {

    @GET("premiereplay/")
    fun getChannel(): Call<List<ChannelModelRest>>

    companion object {
        // The default base URL comes from a string resource, and Retrofit rejects any base URL
        // that does not end in a slash.
        fun init(baseUrl: String = string(R.string.url_simulcast_api)): SimulcastApiService {
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            return retrofit.create(SimulcastApiService::class.java)
        }
    }
}
