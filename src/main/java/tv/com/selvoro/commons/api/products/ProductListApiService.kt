/*
 * Declares the one POST call, with the endpoint passed via @Url, the JSON object as the body, and
 * fixed headers asking for JSON without caching.
 */
package tv.com.selvoro.commons.api.products

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

internal interface ProductListApiService {
    @POST
    @Headers(value = ["accept:application/json",
        "content-type:application/json",
        "x-origin-id:mobile",
        "x-sdk-platform:android",
        "cache-control:no-cache"])
    fun requestProducts(@Url endpoint: String, @Body appId: JsonObject): Call<ArrayList<ProductResponseModel>?>
}
