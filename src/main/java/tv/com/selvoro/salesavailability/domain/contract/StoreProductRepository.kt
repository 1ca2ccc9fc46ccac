/*
 * Asynchronous lookup of product details by id, answering through Callback.
 */
package tv.com.selvoro.salesavailability.domain.contract

import tv.com.selvoro.salesavailability.domain.model.Product
import tv.com.selvoro.salesavailability.domain.model.error.StoreError

/**
 * Define common operations with products in external store
 */
interface StoreProductRepository {

    interface Callback {
        fun onSuccess(details: List<Product>)
        fun onError(error: StoreError)
    }

    /**
     * The interactor treats an empty success list as no product found and forwards onError
     * unchanged.
     */
    fun getProductDetails(productIds: List<String>, callback: Callback)

}
