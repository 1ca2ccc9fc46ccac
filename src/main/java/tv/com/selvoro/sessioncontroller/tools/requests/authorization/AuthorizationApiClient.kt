/*
 * Checks authorization over HTTP with Retrofit. The base URL is chosen from resources at
 * construction and the service is built from it. getAuthorization then queues the call and turns
 * its outcome into a success flag or an error.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.authorization

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

class AuthorizationApiClient : AuthorizationApi {

    /**
     * Must stay above service, because Kotlin runs property initializers in declaration order and
     * service reads url.
     */
    private val url = getUrl()

    private val service: AuthorizationApiService =
        Retrofit.Builder()
            .baseUrl(url)
            .build().create(AuthorizationApiService::class.java)

    override fun getAuthorization(
        serviceId: String,
        glbID: String,
        callback: (success: Boolean?, e: Throwable?) -> Unit
    ) {
        // enqueue returns at once, and the callback runs later when Retrofit delivers the result.
        service.checkAuthorization(serviceId, glbID).enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                // A transport failure gives null success with the error, so callers can tell "no
                // answer" apart from "refused".
                callback.invoke(null, t)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Any HTTP status lands here. A non-2xx status gives false with a null error.
                callback.invoke(response?.isSuccessful ?: false, null)
            }
        })
    }

    companion object {
        private fun getUrl(): String {
            // Only the exact value "QA" selects the QA URL, and any other value selects
            // url_authorization.
            return when (ResourceLoader.string(R.string.environment)) {
                "QA" -> {
                    ResourceLoader.string(R.string.url_authorization_qa)
                }
                else -> {
                    ResourceLoader.string(R.string.url_authorization)
                }
            }
        }
    }
}
