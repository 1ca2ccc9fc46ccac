/*
 * Retrofit declaration of a GET for one user's provider, with the given value placed into the URL
 * path.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.provider

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel

interface UserProviderApiService {

    @GET("user/{globo_id}/")
    fun getUserProvider(@Path("globo_id") globo_id: String): Call<UserProviderResponseModel>
}
