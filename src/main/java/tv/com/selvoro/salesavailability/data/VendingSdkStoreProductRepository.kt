/*
 * Asks the sales SDK about each product id separately and gathers the answers into one list.
 */
package tv.com.selvoro.salesavailability.data

import com.selvoro.globovendassdk.GloboVendingSdk
import com.selvoro.globovendassdk.RequestProductDataCallback
import com.selvoro.globovendassdk.SkuDetails
import tv.com.selvoro.salesavailability.domain.contract.StoreProductRepository
import tv.com.selvoro.salesavailability.domain.model.Product
import tv.com.selvoro.salesavailability.domain.model.error.StoreError

/**
 * The store's details of each product, through the sales SDK. Products the store does not know
 * are left out.
 */
class VendingSdkStoreProductRepository : StoreProductRepository {

    override fun getProductDetails(productIds: List<String>, callback: StoreProductRepository.Callback) {
        // Shared by all SDK callbacks of this call. answered counts every reply, including those
        // with no details, so onSuccess fires when the last id answers. With ids A, B and C, where
        // B is unknown, the third reply gives a list of two products in reply order.
        val details = mutableListOf<Product>()
        var answered = 0
        // An empty id list is answered at once with an empty list, because no SDK reply would ever
        // reach the count.
        if (productIds.isEmpty()) callback.onSuccess(details)
        productIds.forEach { productId ->
            GloboVendingSdk.requestProductData(productId, object : RequestProductDataCallback {
                override fun onRequestProductDataSuccess(skuDetails: SkuDetails?) {
                    skuDetails?.let { details.add(Product(it.sku, it.priceCurrencyCode, it.price, it.title)) }
                    if (++answered == productIds.size) callback.onSuccess(details)
                }

                override fun onError(errorMessage: String, responseCode: Int) {
                    callback.onError(StoreError(errorMessage))
                }
            })
        }
    }
}
