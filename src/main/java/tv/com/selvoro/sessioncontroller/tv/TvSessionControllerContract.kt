/*
 * Base for TV session controllers: it extends SessionControllerContract, declares the TV login,
 * logout, permission and user-data operations, and gives subclasses a wrapper for login callbacks.
 */
package tv.com.selvoro.sessioncontroller.tv

import android.app.Activity

import tv.com.selvoro.sessioncontroller.common.SessionControllerContract
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback

abstract class TvSessionControllerContract : SessionControllerContract() {

    // Wraps the login callback so each event is delivered through onMain
    protected fun onMain(callback: SessionControllerLoginCallback): SessionControllerLoginCallback {
        // Each of the three events is forwarded unchanged to the given callback inside the
        // inherited block-taking onMain.
        return object : SessionControllerLoginCallback {
            override fun sessionControllerDidLogin(serviceId: String) {
                onMain { callback.sessionControllerDidLogin(serviceId) }
            }

            override fun sessionControllerDidFailToLogin(error: Throwable?) {
                onMain { callback.sessionControllerDidFailToLogin(error) }
            }

            override fun sessionControllerDidReturnLoginValidationCode(code: String) {
                onMain { callback.sessionControllerDidReturnLoginValidationCode(code) }
            }
        }
    }

    /**
     * In TvSessionController this overload gets credentials through the Activity, while the next
     * one takes them as arguments.
     */
    abstract fun loginWithEmailAndPassword(activity: Activity, callback: SessionControllerLoginCallback)
    abstract fun loginWithEmailAndPassword(email: String, password: String, callback: SessionControllerLoginCallback)
    abstract fun login(callback: SessionControllerLoginCallback)
    abstract fun logout(callback: SessionControllerLogoutCallback)
    abstract fun updatePermissionToProduct(callback: SessionControllerUserValidationCallback)
    abstract fun reloadUserData(callback: SessionControllerUserDataCallback)
}
