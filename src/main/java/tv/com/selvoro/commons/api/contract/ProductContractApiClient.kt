/*
 * Fetches a product's agreement HTML over HTTP. Each client instance builds its Retrofit service
 * once, from a base URL read through StringLoader. getContract enqueues an asynchronous GET and
 * hands the caller's callback either the html string from the JSON reply or the failure.
 */
package tv.com.selvoro.commons.api.contract

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.com.selvoro.commons.R
import tv.com.selvoro.commons.utils.StringLoader

class ProductContractApiClient {

    private val baseUrl = StringLoader.string(R.string.url_contrato_produto)

    private val service: ProductContractApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ProductContractApiService::class.java)

    fun getContract(productSku: String, callback: (String?, Throwable?) -> Unit) {
        service.getContract(productSku).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                callback(null, t)
            }

            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                // A non-2xx reply, an empty body or a missing html field all give the callback
                // (null, null).
                val html = response?.body()?.get("html")?.asString
                callback(html, null)
            }
        })
    }
}
