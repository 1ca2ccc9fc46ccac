package tv.com.selvoro.sessioncontroller.mobile

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import tv.com.selvoro.sessioncontroller.common.SessionControllerContract
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback

abstract class MobileSessionControllerContract : SessionControllerContract() {
    /**
     * Login user
     *
     * @param activity
     * @param callback is SessionControllerLoginCallback
     */
    abstract fun login(activity: Activity, callback: SessionControllerLoginCallback)
    
    /**
     * Authorize user to product
     *
     * @param activity
     * @param callback is SessionControllerLoginCallback
     */
    abstract fun authorizeUserToProduct(activity: Activity, callback: SessionControllerLoginCallback)
    
    /**
     * Logout user
     * @param activity
     * @param callback is SessionControllerLogoutCallback
     */
    abstract fun logout(activity: Activity, callback: SessionControllerLogoutCallback)
    
    /**
     * Signup user
     *
     * @param activity
     * @param callback is SessionControllerLoginCallback
     */
    abstract fun signup(activity: Activity, callback: SessionControllerLoginCallback)
    
    /**
     * Activate remote device
     *
     * @param activity
     */
    abstract fun activateRemoteDevice(activity: Activity)
    
    /**
     * Revalidate current user permission to product
     *
     * @param activity
     * @param callback is SessionControllerUserValidationCallback
     */
    abstract fun updatePermissionToProduct(activity: Activity, callback: SessionControllerUserValidationCallback)
    
    /**
     * Edit family account
     *
     * @param activity
     * @param callback is SessionControllerUserDataCallback
     */
    abstract fun editFamilyAccount(activity: FragmentActivity, callback: SessionControllerUserDataCallback)
    
    /**
     * Edit user account
     *
     * @param activity
     * @param callback is SessionControllerUserDataCallback
     */
    abstract fun manageAccount(activity: FragmentActivity, callback: SessionControllerUserDataCallback)
    
    /**
     * Get current user data
     *
     * @param activity
     * @param callback is SessionControllerUserDataCallback
     */
    abstract fun reloadUserData(activity: Activity, callback: SessionControllerUserDataCallback)
    
    /**
     * Wraps the login callback so success, failure and cancel all pass through onMain instead of
     * reaching the caller directly; a new wrapper is made per call.
     */
    protected fun onMain(callback: SessionControllerLoginCallback): SessionControllerLoginCallback = object : SessionControllerLoginCallback {
        
        // The service id is forwarded unchanged.
        override fun sessionControllerDidLogin(serviceId: String) =
            onMain { callback.sessionControllerDidLogin(serviceId) }
        
        // The error may be null and is forwarded as is.
        override fun sessionControllerDidFailToLogin(error: Throwable?) =
            onMain { callback.sessionControllerDidFailToLogin(error) }
        
        // Cancel carries no value, so only the event itself is forwarded.
        override fun sessionControllerDidCancelLogin() =
            onMain { callback.sessionControllerDidCancelLogin() }
    }
}
