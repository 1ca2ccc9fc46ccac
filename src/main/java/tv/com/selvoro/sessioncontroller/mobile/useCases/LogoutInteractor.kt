/*
 * Signs the user out of globoID when one is logged in, and clears stored user data only after
 * globoID confirms the logout. When no user is logged in, the callback fires at once.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthLogoutCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.mobile.repository.UserDataRepository

/**
 * Interactor used to logout a user
 */
internal class LogoutInteractor(val globoID: GloboIdAuthProtocol) {

  /**
   * Logout user if there is a logged one.
   */
  fun logout(callback: SessionControllerLogoutCallback) {
    val user = globoID.loggedUser
    if (user != null) {
      globoID.logOut(globoIdLogoutCallback(callback))
    } else {
      callback.sessionControllerDidFinishLogout()
    }
  }

  /**
   * Returns globoId logout callback.
   */
  private fun globoIdLogoutCallback(callback: SessionControllerLogoutCallback): GloboIdAuthLogoutCallback {
    return object : GloboIdAuthLogoutCallback {
      override fun onLoggedOut() {
        // Requires UserDataRepository to be registered; user data is cleared before the caller is
        // told that logout finished.
        UserDataRepository.getInstance().deleteUserData()
        callback.sessionControllerDidFinishLogout()
      }

      override fun onFailure(error: Throwable) {
        // Retries with this same callback object, so the caller's callback runs only after a
        // logout succeeds.
        globoID.logOut(this)
      }
    }
  }
}
