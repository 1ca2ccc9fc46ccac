/*
 * Drives the sales flow against the session controller and the vending SDK, reporting to a
 * SalesView held through a WeakReference. On load, a user with an access token either already has
 * permission, and the view is told so, or has store products requested; without a token nothing
 * happens. Subscribing chains three asynchronous steps: a product ID from the product list API, an
 * availability check, then payment registration. Each step starts only inside the previous step's
 * callback, and any failure hides loading and shows an error. Finishing logs out first when the
 * user became authenticated during this flow.
 */
package br.tv.horizonte.android.premierefc.usecases.sales

import android.app.Activity

import com.selvoro.globovendassdk.BuyProductTransactionCallback
import com.selvoro.globovendassdk.GloboVendingSdk
import com.selvoro.globovendassdk.Person
import com.selvoro.globovendassdk.Product
import com.selvoro.globovendassdk.Receipt
import com.selvoro.globovendassdk.RegistrationObjRequest
import com.selvoro.globovendassdk.RequestProductsCallback
import com.selvoro.globovendassdk.VendingError

import java.lang.ref.WeakReference

import tv.com.selvoro.commons.api.products.ProductListApiClient
import tv.com.selvoro.commons.utils.StringLoader.string
import tv.com.selvoro.salesavailability.data.DeviceLocationsRepository
import tv.com.selvoro.salesavailability.data.VendingSdkStoreProductRepository
import tv.com.selvoro.salesavailability.domain.SalesAvailabilityInteractor
import tv.com.selvoro.salesavailability.domain.contract.SalesAvailabilityCallback
import tv.com.selvoro.salesavailability.domain.model.SalesAvailabilityResult
import tv.com.selvoro.salesavailability.domain.model.error.SalesAvailabilityError
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

import br.tv.horizonte.android.premierefc.R

class SalesInteractor(view: SalesView) {

    /**
     * When the view has been collected, view.get() is null and every view call is skipped.
     */
    private val view: WeakReference<SalesView>
    private val productService: ProductService
    private val sessionController: TvSessionController
    /**
     * Read once at construction so that performFinishingOfActivity can tell a login made in this
     * flow from a session that already existed.
     */
    private val wasLoggedWhenStartigFlow: Boolean

    private var isPerformingSubscribing: Boolean = false

    init {
        // The session controller's permission checks run through this ProductService, which is
        // built from string resources.
        productService = ProductService(string(R.string.service_id_ott), string(R.string.service_id_ott), string(R.string.service_id_media))
        this.view = WeakReference(view)
        sessionController = TvSessionController(productService)
        wasLoggedWhenStartigFlow = sessionController.isAuthenticated
    }

    fun loadDataToDisplay(context: Activity) {
        // With no user data or a null token the whole branch is skipped and no loading indicator
        // appears.
        sessionController.userData()?.accessToken?.let {
            if (sessionController.hasPermissionToProduct()) {
                view.get()?.displayAlreadyHasPermissionToProduct()
            } else {
                // The access token is passed on as glbId.
                requestProductData(context, it)
            }
        }
    }

    fun performFinishingOfActivity(activity: Activity) {
        // Example: logged out at construction and logged in now means logout and then finish;
        // logged in at construction means finish directly, whatever the current state.
        if (wasLoggedWhenStartigFlow.not() && sessionController.isAuthenticated) {
            sessionController.logout(object : SessionControllerLogoutCallback {
                override fun sessionControllerDidFinishLogout() {
                    activity.finish()
                }
            })
        } else {
            activity.finish()
        }
    }

    /**
     * Buys the product for the person through the store; the outcome goes to the success screen
     * or the error text.
     */
    fun performSubscribing(activity: Activity, person: Person) {
        // Loading is shown before the product ID request, and every ending branch below turns it
        // off again.
        updateIsPerformingSubscribing(true)
        getProductId { productId ->
            isProductAvailable(productId) { isAvailable ->
                if (isAvailable) {
                    // onLoadPurchase shows loading again, the local save and delete hooks do
                    // nothing, and a cancellation hides loading without an error.
                    GloboVendingSdk.registerPayment(productId, GloboVendingSdk.PRODUCT_TYPE_SUBSCRIPTION, person, activity, object : BuyProductTransactionCallback {
                        override fun onLoadPurchase() = updateIsPerformingSubscribing(true)
                        override fun saveTransactionLocal(registrationObj: RegistrationObjRequest) = Unit
                        override fun deleteTransactionLocal(registrationObjRequest: RegistrationObjRequest) = Unit
                        override fun transactionCancelled() = updateIsPerformingSubscribing(false)

                        override fun transactionPurchased(response: Receipt) {
                            updateIsPerformingSubscribing(false)
                            view.get()?.displaySuccessOnSubscribing()
                        }

                        override fun transactionFailed(error: VendingError) {
                            updateIsPerformingSubscribing(false)
                            view.get()?.displayError(error.message)
                        }
                    })
                } else {
                    updateIsPerformingSubscribing(false)
                    view.get()?.displayError(string(R.string.unavailable_product))
                }
            }
        }
    }

    private fun requestProductData(context: Activity, glbId: String?) {
        // The catch covers a synchronous throw from requestProducts; an asynchronous failure
        // arrives in didFailRequestProducts, and both show the same message.
        try {
            view.get()?.showLoading()
            GloboVendingSdk.requestProducts(glbId, context, object : RequestProductsCallback {
                override fun didRequestProducts(products: List<Product>) {
                    view.get()?.hideLoading()
                }

                override fun didFailRequestProducts(error: VendingError) {
                    view.get()?.hideLoading()
                    view.get()?.displayError(string(R.string.google_account_vending_error))
                }
            })
        } catch (err: Throwable) {
            view.get()?.hideLoading()
            view.get()?.displayError(string(R.string.google_account_vending_error))
        }
    }

    private fun getProductId(callback: (String) -> Unit) {
        // The callback runs only when produto is non-null; otherwise loading is hidden and an
        // error is shown, with the server error message appended when there is one.
        ProductListApiClient().requestProduct(sessionController.userData()?.accessToken, { productModel, sessionControllerError, responseStatusCode ->
            productModel?.produto?.let(callback) ?: run {
                updateIsPerformingSubscribing(false)

                sessionControllerError?.message?.let { view.get()?.displayError("Usuário bloqueado para compra. Código do Erro: $it") } ?:
                view.get()?.displayError("Usuário bloqueado para compra")
            }
        })
    }

    private fun isProductAvailable(productId: String, callback: (Boolean) -> Unit) {
        // A new availability interactor is built for each check; onError is treated as
        // unavailable, which leads to the unavailable-product message.
        SalesAvailabilityInteractor(VendingSdkStoreProductRepository(), DeviceLocationsRepository())
            .checkAvailabilityForProducts(listOf(productId), object : SalesAvailabilityCallback {
                override fun onSuccess(result: SalesAvailabilityResult) = callback(result.isAvailable(productId))

                override fun onError(error: SalesAvailabilityError) = callback(false)
            })
    }

    /**
     * Stores the flag and mirrors it onto the view's loading indicator.
     */
    private fun updateIsPerformingSubscribing(isPerformingSubscribing: Boolean) {
        this.isPerformingSubscribing = isPerformingSubscribing
        if (isPerformingSubscribing) {
            view.get()?.showLoading()
        } else {
            view.get()?.hideLoading()
        }
    }

}
