/*
 * Fetches a product list by POSTing a JSON body with app_id and an optional glb_id through a
 * Retrofit service, and reports the result through a callback taking result, error and HTTP code.
 * The base URL is picked once per instance from the environment resource. requestProducts makes
 * the call via RetryableRequestHelper; requestProduct narrows the list to one purchasable entry,
 * and the glbId-only overload fills in the app ID from resources.
 */
package tv.com.selvoro.commons.api.products

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.com.selvoro.commons.R
import tv.com.selvoro.commons.utils.RetryableRequestHelper
import tv.com.selvoro.commons.utils.StringLoader
import tv.com.selvoro.commons.utils.string

internal class ProductListApiClient {
    companion object {
        /**
         * Any environment value other than exactly "PROD" selects the QA URL.
         */
        private val url: String
            get() = when (string(R.string.environment)) {
                "PROD" -> string(R.string.url_listar_produtos_vendas)
                else -> string(R.string.url_listar_produtos_vendas_qa)
            }
    }

    private val url = Companion.url

    private val service = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ProductListApiService::class.java)

    fun requestProducts(appID: String, glbId: String?, callback: (ArrayList<ProductResponseModel>?, Throwable?, Int?) -> Unit) {
        val jsonObject = JsonObject().apply {
            addProperty("app_id", appID)
            // When glbId is null, glb_id is left out of the body rather than sent as null.
            if (glbId != null) {
                addProperty("glb_id", glbId)
            }
        }
        RetryableRequestHelper<ArrayList<ProductResponseModel>?>().request(
                request = service.requestProducts(StringLoader.string(R.string.endpoint_elegiveis_vendas), jsonObject),
                callback = object : Callback<ArrayList<ProductResponseModel>?> {
                    override fun onFailure(call: Call<ArrayList<ProductResponseModel>?>?, t: Throwable?) {
                        // Transport failures pass a null HTTP code, which separates them from
                        // HTTP-level errors.
                        callback.invoke(null, t ?: Throwable("Não completou requisição ou body nulo"), null)
                    }

                    override fun onResponse(call: Call<ArrayList<ProductResponseModel>?>, response: Response<ArrayList<ProductResponseModel>?>) {
                        when {
                            // A successful status with a null body still counts as an error; for
                            // example, 204 gives (null, Throwable, 204).
                            response.isSuccessful && (response.body() != null) -> {
                                callback.invoke(response.body(), null, null)
                            }
                            else -> {
                                callback.invoke(null, Throwable("Não completou requisição ou body nulo"), response.code())
                            }
                        }
                    }
                }
        )
    }

    fun requestProduct(appID: String, glbId: String?, callback: (ProductResponseModel?, Throwable?, Int?) -> Unit) {
        return requestProducts(appID, glbId) { products, throwable, httpCode ->
            // The last purchasable product is returned; the error comes from the last entry's error code, if any
            val product = products?.lastOrNull { it.compravel }

            // The error is worked out apart from the product: for [A purchasable, B with
            // codigo_erro 7], the callback gets A and a Throwable with message "7".
            val error = products?.lastOrNull()?.erro?.codigo_erro?.let { Throwable(it.toString()) }

            callback.invoke(product, error, httpCode)
        }
    }

    fun requestProduct(glbId: String?, callback: (ProductResponseModel?, Throwable?, Int?) -> Unit) {
        return requestProduct(StringLoader.string(R.string.app_id), glbId, callback)
    }
}
