/*
 * Logs the device out of the session when it is both authenticated and online, and reports the
 * outcome through two LiveData streams that DeactivateDeviceFragment observes.
 */
package br.tv.horizonte.android.premierefc.usecases.account.deactivate

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.tv.horizonte.android.premierefc.commons.utils.NetworkUtils
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class DeactivateDeviceViewModel : ViewModel() {
    val isLoggedData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Throwable>()
    val sessionController = TvSessionController()

    fun requestDeactivation(context: Activity) {
        val isConnected = NetworkUtils.isConnected(context)
        // If either check fails, no logout is attempted and a bare Throwable is posted as the
        // error signal.
        if (sessionController.isAuthenticated && isConnected) {
            val callback = object : SessionControllerLogoutCallback {
                override fun sessionControllerDidFinishLogout() {
                    // Posts the authentication state read after logout; postValue allows this from
                    // a background thread.
                    isLoggedData.postValue(sessionController.isAuthenticated)
                }
            }
            sessionController.logout(callback)
        } else {
            errorLiveData.postValue(Throwable())
        }
    }
}
