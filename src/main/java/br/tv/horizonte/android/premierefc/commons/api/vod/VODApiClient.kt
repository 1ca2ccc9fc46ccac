/*
 * Calls the soccer video API at a fixed base URL. getVODList goes through RetryableRequestHelper
 * and reports by callback, while searchMedia runs synchronously. The callback in getVODList gets
 * either a non-null body with a null error, or null with a Throwable.
 */
package br.tv.horizonte.android.premierefc.commons.api.vod

import br.tv.horizonte.android.premierefc.commons.model.rest.VODModelRestResponse
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.com.selvoro.commons.utils.RetryableRequestHelper

class VODApiClient {

    private val BASE_URL = "https://api-soccer.example/v1/"

    private val service: VODApiService = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(VODApiService::class.java)

    fun getVODList(match: String, callback: (matches: VODModelRestResponse?, t: Throwable?) -> Unit) {
        val call = service.getVODList(match)
        RetryableRequestHelper<VODModelRestResponse>().request(call, object : Callback<VODModelRestResponse> {
            override fun onResponse(call: Call<VODModelRestResponse>?, response: Response<VODModelRestResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    val response = response.body()
                    callback(response, null)
                } else {
                    // Non-2xx responses and empty bodies share one fixed message.
                    callback(null, Throwable("Não completou requisição ou body nulo"))
                }
            }

            override fun onFailure(call: Call<VODModelRestResponse>?, t: Throwable?) {
                // Substitutes the same message when t is null, so on failure the callback always
                // receives a non-null error.
                val error = t ?: Throwable("Não completou requisição ou body nulo")
                callback(null, error)
            }
        })
    }

    /**
     * Blocks the calling thread. Network errors throw IOException, and a non-2xx response returns
     * null instead of throwing.
     */
    @Throws(IOException::class)
    fun searchMedia(query: String) = service.searchMedia(query).execute().body()
}
