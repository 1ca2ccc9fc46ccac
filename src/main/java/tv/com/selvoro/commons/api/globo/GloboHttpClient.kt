/*
 * Fetches the match list asynchronously and sends the outcome to an ApiResponseListener. The
 * service is built once, when the object is first used. Success, HTTP errors and transport
 * failures each reach a different listener method.
 */
package tv.com.selvoro.commons.api.globo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.com.selvoro.commons.model.MatchModelRestList
import tv.com.selvoro.commons.utils.ApiResponseListener

object GloboHttpClient {

    /**
     * The base URL ends in a slash so relative paths such as matches/ append to it.
     */
    private val service: GloboApiService = Retrofit.Builder()
            .baseUrl("http://tv.example/premiere-fc/ao-vivo/v2/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GloboApiService::class.java)

    fun getMatches(listener: ApiResponseListener<MatchModelRestList>) {
        service.getMatches().enqueue(object: Callback<MatchModelRestList> {
            override fun onResponse(call: Call<MatchModelRestList>?, response: Response<MatchModelRestList>) {
                // Non-2xx replies and empty bodies go to onFailure, with a message read from the content of
                // errorBody().
                val body = response.body()
                if(response.isSuccessful && body != null) listener.onSuccess(body)
                else listener.onFailure(Throwable("${response.errorBody()?.string()}"))
            }

            // Connection, timeout and body-conversion failures end here, and the Throwable is not
            // passed on.
            override fun onFailure(call: Call<MatchModelRestList>?, t: Throwable?) {
                listener.onNetworkFailure()
            }
        })
    }
}
