/*
 * Declares the Retrofit GET for a product's agreement JSON, with the SKU filling the path.
 */
package tv.com.selvoro.commons.api.contract

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface ProductContractApiService {

    @GET("in-app-purchase/product/{product_sku}/agreement")
    fun getContract(@Path("product_sku") product: String): Call<JsonObject>
}
