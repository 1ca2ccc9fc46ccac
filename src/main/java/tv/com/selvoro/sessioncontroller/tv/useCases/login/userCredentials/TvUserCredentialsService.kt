/*
 * Holds login state in a process-wide singleton: the product, the cross-auth service and every
 * callback waiting on one credentials screen. The first loginWithUserCredentials call stores the
 * services and launches the activity, and later calls made while callbacks are pending only queue
 * their callback. Each dispatch call notifies every queued callback and then resets all state, so
 * the next request opens a new screen.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials

import android.app.Activity
import android.content.Intent

import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol

internal object TvUserCredentialsService {
    private val observers = mutableListOf<SessionControllerLoginCallback>()
    var crossAuthService: GloboIdAuthProtocol? = null
        private set
    var product: ProductService? = null
        private set

    val isOnClearState: Boolean
        get() = observers.isEmpty() && crossAuthService == null && product == null

    /**
     * Launches [TvUserCredentialsActivity] and saves any [SessionControllerLoginCallback]
     * into observers list so they could be dispatched through other [dispatch] family functions
     * after user action.
     */
    fun loginWithUserCredentials(activity: Activity,
                                 product: ProductService,
                                 crossAuthService: GloboIdAuthProtocol,
                                 callback: SessionControllerLoginCallback) {
        // An empty list means no screen is in progress, so overlapping requests share one activity
        // and keep the first call's product.
        if (observers.isEmpty()) {
            this.crossAuthService = crossAuthService
            this.product = product

            val intent = Intent(activity, TvUserCredentialsActivity::class.java)

            activity.startActivity(intent)
        }

        observers.add(callback)
    }

    fun dispatchSuccess() {
        // If product or its freeServiceID is null, no observer is called, but the observers are
        // still cleared.
        product?.freeServiceID?.let { serviceID ->
            observers.forEach { it.sessionControllerDidLogin(serviceID) }
        }

        clearState()
    }

    fun dispatchCancel() {
        // A cancel reaches observers as a failure with a null error.
        observers.forEach { it.sessionControllerDidFailToLogin(null) }

        clearState()
    }

    fun dispatchError(error: Throwable) {
        observers.forEach { it.sessionControllerDidFailToLogin(error) }

        clearState()
    }

    private fun clearState() {
        observers.clear()
        product = null
        crossAuthService = null
    }
}
