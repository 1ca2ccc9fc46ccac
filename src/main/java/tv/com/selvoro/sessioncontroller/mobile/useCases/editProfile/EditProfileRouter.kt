/*
 * Opens the profile web view screen for family editing or account management, but only when user
 * data is loaded. It converts the screen's finish result into a user data callback. Both entry
 * points build the same intent: the access token, a URL from string resources and the product.
 * Each registers a finish listener and only then starts the activity. Without user data, the
 * callback fails immediately with UserNotFoundError and no screen opens.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader
import tv.com.selvoro.sessioncontroller.tools.utils.listenToFinishResult

class EditProfileRouter(private val globoId: GloboIdAuthProtocol) {

    fun editFamily(activity: FragmentActivity,
                   sessionController: MobileSessionController,
                   callback: SessionControllerUserDataCallback) {
        if (sessionController.userData() != null) {
            val intent = Intent(activity, EditProfileWebViewActivity::class.java)
            configIntent(intent, sessionController, ResourceLoader.string(R.string.family_account_url))
            // The listener is attached before startActivity, so it is in place before the screen
            // can finish.
            this.listenToActivityResult(activity, sessionController, callback)
            activity.startActivity(intent)
        } else {
            callback.sessionControllerDidFailToRequestUserData(UserNotFoundError(null))
        }
    }

    fun manageAccount(activity: FragmentActivity,
                      sessionController: MobileSessionController,
                      callback: SessionControllerUserDataCallback) {
        if (sessionController.userData() != null) {
            val intent = Intent(activity, EditProfileWebViewActivity::class.java)
            configIntent(intent, sessionController, ResourceLoader.string(R.string.manage_account_url))
            listenToActivityResult(activity, sessionController, callback)
            activity.startActivity(intent)
        } else {
            callback.sessionControllerDidFailToRequestUserData(UserNotFoundError(null))
        }
    }

    private fun configIntent(intent: Intent, sessionController: MobileSessionController, url: String) {
        intent.putExtra("GLBID_KEY", sessionController.userData()?.accessToken ?: "")
        intent.putExtra("URL_KEY", url)
        intent.putExtra("PRODUCT_SERVICE_KEY", sessionController.product)
    }

    private fun listenToActivityResult(activity: FragmentActivity,
                                       sessionController: MobileSessionController,
                                       callback: SessionControllerUserDataCallback) {
        // Any recognized result counts as success. "SUCCESS" or "FAILED" with a loaded user gives
        // DidRequestUserData, while any other string gives DidFailToRequestUserData with the
        // reported error.
        activity.listenToFinishResult { result: String, error: Throwable? ->
            val editProfileResult = EditProfileResult.fromValue(result)
            if (editProfileResult != null) {
                // User data is read again after the screen closes, so the callback receives
                // whatever the controller holds at that moment, possibly null.
                val userData = sessionController.userData()
                if (userData != null) {
                    callback.sessionControllerDidRequestUserData(userData)
                } else {
                    callback.sessionControllerDidFailToRequestUserData(error)
                }
            } else {
                callback.sessionControllerDidFailToRequestUserData(error)
            }
        }
    }
}
