/*
 * Asks a remote authorization service, via Retrofit, whether a service id and user id pair is
 * authorized and reports the answer through a boolean callback. The base URL is picked from string
 * resources when the client is built.
 */
package br.tv.horizonte.android.premierefc.commons.api.authorization

import br.tv.horizonte.android.premierefc.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import tv.com.selvoro.commons.utils.string
import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApiService

class AuthorizationApiClient {

    private val service : AuthorizationApiService

    companion object {
        /**
         * Re-read on each access: an environment resource of "QA" selects the QA URL, and any
         * other value selects the default one.
         */
        private val url: String
            get() = when (string(R.string.environment)) {
                "QA" -> string(R.string.url_authorization_qa)
                else -> string(R.string.url_authorization)
            }
    }

    init {
        service = Retrofit.Builder()
                .baseUrl(url)
                .build()
                .create(AuthorizationApiService::class.java)
    }

    fun getAuthorization(serviceId: String, glbID: String, callback: (status: Boolean) -> Unit){
        service.checkAuthorization(serviceId, glbID).enqueue(object : Callback<Void?> {
            override fun onFailure(call: Call<Void?>?, t: Throwable?) {
                callback(false)
            }
            override fun onResponse(call: Call<Void?>?, response: Response<Void?>?) {
                // Any non-2xx status yields false, the same as a network failure in onFailure.
                callback((response != null && response.isSuccessful))
            }
        })
    }
}
