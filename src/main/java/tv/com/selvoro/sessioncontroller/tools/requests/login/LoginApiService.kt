/*
 * Retrofit declaration of the login endpoint: a POST of a JSON body to api/authentication with
 * fixed headers.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.login

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import tv.com.selvoro.sessioncontroller.domain.LoginResponseModel

interface LoginApiService {

    @Headers(
        "accept:application/json",
        "content-type:application/json",
        "x-origin-id:mobile",
        "x-sdk-platform:android",
        "cache-control:no-cache"
    )
    /**
     * The path has no leading slash, so Retrofit resolves it under the base URL's own path.
     */
    @POST("api/authentication")
    fun login(@Body appId: JsonObject): Call<LoginResponseModel>
}
