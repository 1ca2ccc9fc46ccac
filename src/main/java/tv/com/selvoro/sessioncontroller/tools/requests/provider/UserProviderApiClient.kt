/*
 * Looks up a user's provider over Retrofit with Gson. The base URL is chosen from the environment
 * resource at construction. Each reply is mapped to either a model or an error, and a 404 status
 * gets its own error.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.provider

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

class UserProviderApiClient : UserProviderApi {

    /**
     * Must come before service, whose initializer uses it.
     */
    private val baseUrl = getBaseURL()

    private val service: UserProviderApiService =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UserProviderApiService::class.java)

    override fun getUserProvider(
        authToken: String,
        callback: (response: UserProviderResponseModel?, e: Throwable?) -> Unit
    ) {
        // The authToken value fills the URL path segment of UserProviderApiService; it is not sent
        // as a header.
        service.getUserProvider(authToken).enqueue(object : Callback<UserProviderResponseModel> {
            override fun onResponse(call: Call<UserProviderResponseModel>, response: Response<UserProviderResponseModel>) {
                // The 404 check runs first, so that status gives an error with message "404" that
                // callers can match, instead of the generic message.
                if (response.code() == 404) {
                    callback.invoke(null, Throwable("404"))
                } else if (response.isSuccessful && response.body() != null) {
                    val model = response.body()
                    callback.invoke(model, null)
                } else {
                    callback.invoke(null, Throwable("Não completou requisição ou body nulo"))
                }
            }

            override fun onFailure(call: Call<UserProviderResponseModel>, t: Throwable?) {
                // A null throwable is replaced, so on this path the callback never receives a null
                // error.
                callback.invoke(null, t ?: Throwable("Não completou requisição ou body nulo"))
            }
        })
    }

    companion object {
        /**
         * Only "QA" selects url_provider_qa, and any other value selects url_provider.
         */
        private fun getBaseURL(): String {
            return when (ResourceLoader.string(R.string.environment)) {
                "QA" -> {
                    ResourceLoader.string(R.string.url_provider_qa)
                }
                else -> {
                    ResourceLoader.string(R.string.url_provider)
                }
            }
        }
    }
}
