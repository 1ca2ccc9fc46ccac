package tv.com.selvoro.sessioncontroller.common

import android.os.Handler
import android.os.Looper
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.UserPermissionProcessor
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepository

/**
 * An abstract layer to manager user session and data within Session Controller
 */
abstract class SessionControllerContract {
    internal abstract var product: ProductService
    abstract fun userData(): UserDataModel?

    val isAuthenticated: Boolean
        get() = permissionProcessor.isAuthenticated()

    val isOTTUser: Boolean
        get() = permissionProcessor.isOTT()

    /**
     * Returns if a session is validated and, if a user in session, is associated to the current product.
     */
    fun hasPermissionToProduct(): Boolean {
        return permissionProcessor.hasPermissionToProduct()
    }

    /**
     * Returns if a session is validated and, if a user in session, is a paid user.
     */
    fun hasPermissionToClosedMedia(): Boolean {
        return permissionProcessor.hasPermissionToClosedMedia()
    }

    /**
     * Built anew on every access, so each check reads the current userData() and product rather
     * than a cached snapshot.
     */
    private val permissionProcessor: UserPermissionProcessor
        get() = UserPermissionProcessor(userData(), product, UserPermissionRepository.instance)

    fun onMain(closure: () -> Unit) {
        // Always posts, even from the main thread, so the closure runs on a later loop turn and
        // never synchronously.
        Handler(Looper.getMainLooper()).post { closure() }
    }

    /**
     * Wraps a [SessionControllerUserDataCallback] and allows the individual callback functions to be executed
     * on the main thread.
     */
    protected fun onMain(callback: SessionControllerUserDataCallback): SessionControllerUserDataCallback {
        // Each call is re-posted to the main looper, so the wrapped callback never runs on the
        // caller's thread.
        return object : SessionControllerUserDataCallback {
            override fun sessionControllerDidRequestUserData(newUser: UserDataModel) {
                onMain { callback.sessionControllerDidRequestUserData(newUser) }
            }

            override fun sessionControllerDidFailToRequestUserData(error: Throwable?) {
                onMain { callback.sessionControllerDidFailToRequestUserData(error) }
            }
        }
    }

    /**
     * Wraps a [SessionControllerUserValidationCallback] and allows the individual callback functions to be executed
     * on the main thread.
     */
    protected fun onMain(callback: SessionControllerUserValidationCallback): SessionControllerUserValidationCallback {
        // Same wrapping as for user data, so all three outcomes arrive on the main thread in
        // posting order.
        return object : SessionControllerUserValidationCallback {
            override fun sessionControllerUserSessionDidExpired() {
                onMain { callback.sessionControllerUserSessionDidExpired() }
            }

            override fun sessionControllerUserValidationDidFinish() {
                onMain { callback.sessionControllerUserValidationDidFinish() }
            }

            override fun sessionControllerUserValidationDidFail(error: Throwable) {
                onMain { callback.sessionControllerUserValidationDidFail(error) }
            }
        }
    }

    /**
     * Logout callbacks are wrapped by onMainLogoutCallback instead of an inline object.
     */
    protected fun onMain(callback: SessionControllerLogoutCallback): SessionControllerLogoutCallback {
        return onMainLogoutCallback(callback)
    }

    private fun onMainLogoutCallback(callback: SessionControllerLogoutCallback): SessionControllerLogoutCallback {
        return object : SessionControllerLogoutCallback {
            override fun sessionControllerDidFinishLogout() {
                onMain { callback.sessionControllerDidFinishLogout() }
            }
        }
    }
}
