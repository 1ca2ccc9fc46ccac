/*
 * Drives the subscription pitch screen. When the view is created, it shows or hides a
 * promotional-price notice by comparing the current time with a fixed cutoff. It then fetches the
 * product id and asks the vending SDK for that product's price. When the user chooses to
 * subscribe, the same id is checked against the sales availability service. The view is then told
 * either to open the sales flow or to show an unavailable-product message.
 */
package br.tv.horizonte.android.premierefc.usecases.account.subscriptionArgument

import android.util.Log
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.utils.DateUtils
import com.selvoro.globovendassdk.GloboVendingSdk
import com.selvoro.globovendassdk.RequestProductDataCallback
import com.selvoro.globovendassdk.SkuDetails
import java.lang.ref.WeakReference
import java.util.Date
import tv.com.selvoro.commons.api.products.ProductListApiClient
import tv.com.selvoro.commons.utils.StringLoader
import tv.com.selvoro.salesavailability.data.DeviceLocationsRepository
import tv.com.selvoro.salesavailability.data.VendingSdkStoreProductRepository
import tv.com.selvoro.salesavailability.domain.SalesAvailabilityInteractor
import tv.com.selvoro.salesavailability.domain.contract.SalesAvailabilityCallback
import tv.com.selvoro.salesavailability.domain.model.SalesAvailabilityResult
import tv.com.selvoro.salesavailability.domain.model.error.SalesAvailabilityError

class SubscribeArgumentInteractor(view: SubscribeArgumentView) {

    private val TAG = "SubscribeArgumentInter"
    /**
     * The reference is weak, so pending network callbacks do not keep the screen alive; every view
     * call goes through get() and is skipped once the view has been collected.
     */
    internal val view: WeakReference<SubscribeArgumentView> = WeakReference(view)
    /**
     * This is the cutoff for the promotional notice: it is shown only while the current time is
     * strictly earlier than this instant.
     */
    private val promotionalPriceDateLimit = DateUtils.formatDate("03/12/2019 00:00",
        "dd/MM/yyyy HH:mm")

    // region Variables
    private var productId: String? = null
    // endregion


    fun onViewCreated() {
        // Loading shown here is hidden only when the price request succeeds or an error is
        // reported; the promotional check runs synchronously and does not wait for it.
        requestProductData()
        checkPromotionalPrice()
    }

    fun requestProductSubscription() {
        getProductId { product ->
            isProductAvailable(product) { isAvailable ->
                if (isAvailable) {
                    view.get()?.displayProductSubscription()
                } else {
                    view.get()?.displayError(StringLoader.string(R.string.unavailable_product), null)
                }
            }
        }
    }

    private fun checkPromotionalPrice() {
        val now = Date()

        if (now.compareTo(promotionalPriceDateLimit) < 0) {
            view.get()?.showPromotionalPrice()
        } else {
            view.get()?.hidePromotionalPrice()
        }
    }

    // region Product requests
    private fun requestProductData() {
        view.get()?.showLoading()
        getProductId { productId ->
            GloboVendingSdk.requestProductData(productId, object : RequestProductDataCallback {
                override fun onRequestProductDataSuccess(skuDetails: SkuDetails?) {
                    // A null SkuDetails leaves the price text unchanged but still hides loading.
                    skuDetails?.let { view.get()?.displayPriceOfProduct(it.price) }
                    view.get()?.hideLoading()
                }

                override fun onError(errorMessage: String, responseCode: Int) {
                    showError(errorMessage, responseCode)
                }
            })
        }
    }

    private fun getProductId(callback: (String) -> Unit) {
        // The id is cached after the first successful fetch, so later calls run the callback
        // synchronously without another request.
        productId?.let {
            callback(it)
        } ?: run {
            ProductListApiClient().requestProduct(null) { product, message, code ->
                product?.produto?.let {
                    productId = it
                    callback(it)
                } ?: run {
                    // Without an id the callback is never invoked, so the caller's continuation is
                    // dropped and only the error reaches the view.
                    Log.d(TAG, "Message: " + message + "\n" + "Error code: " + code)
                    showError("Erro ao recuperar id do produto.", code)
                }
            }
        }
    }

    private fun isProductAvailable(productId: String, callback: (Boolean) -> Unit) {
        SalesAvailabilityInteractor(VendingSdkStoreProductRepository(), DeviceLocationsRepository())
            .checkAvailabilityForProducts(listOf(productId), object : SalesAvailabilityCallback {
                override fun onSuccess(result: SalesAvailabilityResult) = callback(result.isAvailable(productId))

                // An availability error is treated as unavailable, so the user sees the
                // unavailable-product message rather than a separate error.
                override fun onError(error: SalesAvailabilityError) = callback(false)
            })
    }

    // endregion

    // region Show/Hide View
    private fun showError(message: String, code: Int?) {
        // Writes the message before hiding loading, so a failure ends the spinner just as a
        // successful price load does.
        view.get()?.displayError(message, code)
        view.get()?.hideLoading()
    }
    // endregion
}
