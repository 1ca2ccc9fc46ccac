/*
 * Wraps the team search API in a singleton that builds one Retrofit service on first use and
 * exposes the vote check and the state and city lookups. Every method stores the caller's token in
 * a shared field, and an OkHttp interceptor copies that field into an Authorization header as each
 * request runs, so the token is always set before the request goes out. Asynchronous calls report
 * to an ApiResponseListener: onSuccess for a 2xx response with a body, onFailure with a message
 * for an empty body or an error status, and onNetworkFailure when the request itself fails.
 */
package tv.com.selvoro.commons.api.searchteams

import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.commons.api.searchteams.models.EngagementStateCityModelRest
import tv.com.selvoro.commons.api.searchteams.models.ResponseCheckUserVoteModelRest
import tv.com.selvoro.commons.utils.ApiResponseListener

object SearchTeamHttpClient {

    /**
     * Read by the interceptor when a request runs, not when a method is called; reading it before
     * any method assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var token: String
    private val SERVICE: SearchTeamApiService

    init {
        val httpClient = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    // The header replaces any Authorization value already on the request, so a
                    // token abc gives the value "Token abc".
                    chain.proceed(request
                            .header("Authorization", "Token $token")
                            .build())
                }

        val builder = Retrofit.Builder()
                .baseUrl("https://search-teams-api.example/v2/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
        val retrofit = builder.build()
        // Responses are decoded by Gson into the return types declared on the service interface.
        SERVICE = retrofit.create(SearchTeamApiService::class.java)
    }

    fun checkUserVote(
            token: String,
            listener: ApiResponseListener<ResponseCheckUserVoteModelRest>
    ) {
        this.token = token
        SERVICE
                .checkUserVote()
                .enqueue(object : Callback<ResponseCheckUserVoteModelRest> {
                    override fun onResponse(
                            call: Call<ResponseCheckUserVoteModelRest>?,
                            response: Response<ResponseCheckUserVoteModelRest>
                    ) {
                        if (response.isSuccessful) {
                            // A 2xx response with no body is reported through onFailure.
                            val body = response.body()
                            if (body != null) listener.onSuccess(body)
                            else listener.onFailure(Throwable("Empty response body"))
                        } else {
                            // The message is the content of the error body.
                            listener.onFailure(Throwable("${response.errorBody()?.string()}"))
                        }
                    }

                    // Retrofit calls this for I/O errors and for bodies Gson cannot convert; both
                    // reach the listener as onNetworkFailure, without the throwable.
                    override fun onFailure(call: Call<ResponseCheckUserVoteModelRest>?, t: Throwable?) {
                        listener.onNetworkFailure()
                    }
                })
    }

    /**
     * Blocking variant: execute() runs on the calling thread, so it must not be called on the
     * Android main thread, and I/O errors are thrown to the caller rather than caught.
     */
    fun checkUserVote(
            token: String
    ): ResponseCheckUserVoteModelRest? {
        this.token = token
        val response = SERVICE
                .checkUserVote()
                .execute()
        // Null covers both a non-2xx status and a 2xx response without a body; the error body is
        // discarded.
        return if (response.isSuccessful) response.body() else null
    }

    fun getStates(
            token: String,
            listener: ApiResponseListener<List<EngagementStateCityModelRest>>
    ) {
        this.token = token
        SERVICE
                .getStates()
                .enqueue(object : Callback<List<EngagementStateCityModelRest>> {
                    override fun onResponse(
                            call: Call<List<EngagementStateCityModelRest>>?,
                            response: Response<List<EngagementStateCityModelRest>>
                    ) {
                        if (response.isSuccessful) {
                            val body = response.body()
                            if (body != null) listener.onSuccess(body)
                            else listener.onFailure(Throwable("Empty response body"))
                        } else {
                            // With no error body the message is the text "null", because the
                            // string template turns the missing value into that word.
                            listener.onFailure(Throwable("${response.errorBody()?.string()}"))
                        }
                    }

                    override fun onFailure(
                            call: Call<List<EngagementStateCityModelRest>>?,
                            t: Throwable?
                    ) {
                        listener.onNetworkFailure()
                    }
                })


    }

    /**
     * The id becomes the state path segment of the request; responses are handled the same way as
     * in getStates.
     */
    fun getCityByState(
            id: Long,
            token: String,
            listener: ApiResponseListener<List<EngagementStateCityModelRest>>
    ) {
        this.token = token
        SERVICE
                .getCitiesByState(id)
                .enqueue(object : Callback<List<EngagementStateCityModelRest>> {
                    override fun onResponse(
                            call: Call<List<EngagementStateCityModelRest>>?,
                            response: Response<List<EngagementStateCityModelRest>>
                    ) {
                        if (response.isSuccessful) {
                            val body = response.body()
                            if (body != null) listener.onSuccess(body)
                            else listener.onFailure(Throwable("Empty response body"))
                        } else {
                            listener.onFailure(Throwable("${response.errorBody()?.string()}"))
                        }
                    }

                    override fun onFailure(
                            call: Call<List<EngagementStateCityModelRest>>?,
                            t: Throwable?
                    ) {
                        listener.onNetworkFailure()
                    }
                })


    }
}
