/*
 * Drives sign-in and sign-up through a GloboIdAuthProtocol and reports success only after the
 * resulting user passes validation. Each entry point passes a service id to globoID together with
 * a callback built by globoIdLoginCallback, which carries that id through to
 * sessionControllerDidLogin. Both a completed and a failed authentication are resolved by checking
 * globoID.loggedUser: if a user is present it is validated, otherwise the login fails. A
 * validation error triggers logout through LogoutInteractor, and the original error is reported
 * only once logout finishes.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthAuthenticationCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

/**
 * Interactor used to login a user
 */
internal class LoginInteractor(val globoID: GloboIdAuthProtocol,
                               val productService: ProductService,
                               apiFactory: ApiServiceFactoryProtocol) {

  /**
   * Shares globoID and the API factory with the validator; logoutInteractor is used only when
   * validation fails.
   */
  val userValidationInteractor = UserValidationInteractor(globoID, productService, apiFactory)
  val logoutInteractor = LogoutInteractor(globoID)

  /**
   * Login with free service id.
   */
  fun loginFree(callback: SessionControllerLoginCallback) {
    globoID.logIn(productService.freeServiceID, globoIdLoginCallback(callback, productService.freeServiceID))
  }

  /**
   * Login with paid service id.
   */
  fun loginPaid(callback: SessionControllerLoginCallback) {
    globoID.logIn(productService.gsatServiceID, globoIdLoginCallback(callback, productService.gsatServiceID))
  }

  fun signup(callback: SessionControllerLoginCallback) {
    // Sign-up uses the free service id and the same completion path as login, so a newly created
    // account is validated too.
    globoID.signUp(productService.freeServiceID, globoIdLoginCallback(callback, productService.freeServiceID))
  }

  fun activateRemoteDevice() {
    globoID.acivateRemoteDevice(productService.freeServiceID)
  }

  /**
   * Returns globoId authentication callback.
   */
  private fun globoIdLoginCallback(callback: SessionControllerLoginCallback,
                                   serviceId: String): GloboIdAuthAuthenticationCallback {
    // Inside the object expression below, this refers to the callback object, so the interactor is
    // captured as self to reach its private handlers.
    val self = this
    return object : GloboIdAuthAuthenticationCallback {
      override fun onFailure(exception: Throwable) = self.globoIdLoginOnFailure(exception, callback, serviceId)

      override fun onCancel() = self.globoIdLoginOnCancel(callback)

        override fun onCompleted(sessionUser: SessionUser?) {
            // The user passed to onCompleted is used only for the error id; the decision rests on
            // globoID.loggedUser.
            val loggedUser = globoID.loggedUser
            if (loggedUser != null) {
                self.globoIdLoginOnCompleted(loggedUser, callback, serviceId)
            } else {
                // Calls this object's own onFailure, which re-reads loggedUser in
                // globoIdLoginOnFailure and, with no user present, reports the error to the
                // caller.
                onFailure(UserNotFoundError(sessionUser?.glbID))
            }
        }
    }
  }

  /**
   * Handles success at authentication with globo ID service.
   * Also validate user on every success login.
   */
  private fun globoIdLoginOnCompleted(user: SessionUser, callback: SessionControllerLoginCallback, serviceId: String) {
    userValidationInteractor.validateUserWithoutRequestingUpdatedLoggedUser(user,
        userValidationCallback(callback, serviceId))
  }

  private fun globoIdLoginOnCancel(callback: SessionControllerLoginCallback) {
    callback.sessionControllerDidCancelLogin()
  }

  /**
   * Handles failure at authentication with globo ID service.
   */
  private fun globoIdLoginOnFailure(error: Throwable, callback: SessionControllerLoginCallback, serviceId: String) {
    // A failed authentication can still leave a logged user behind; that user is then validated as
    // if login had completed.
    val user = globoID.loggedUser
    if (user != null) {
      // Always validate
      globoIdLoginOnCompleted(user, callback, serviceId)
    } else {
      callback.sessionControllerDidFailToLogin(error)
    }
  }

  /**
   * Handles success and errors at user validation interactor.
   * In case of error, it logouts the user.
   */
  private fun userValidationCallback(callback: SessionControllerLoginCallback,
                                     serviceId: String): SessionControllerUserValidationCallback {
    return object: SessionControllerUserValidationCallback{
      override fun sessionControllerUserValidationDidFinish() {
        callback.sessionControllerDidLogin(serviceId)
      }

      override fun sessionControllerUserSessionDidExpired() {
        // An expired session is reported as a UserNotFoundError with no id, and no logout is run.
        callback.sessionControllerDidFailToLogin(UserNotFoundError(null))
      }

      override fun sessionControllerUserValidationDidFail(error: Throwable) {
        val logoutCallback = object : SessionControllerLogoutCallback {
          override fun sessionControllerDidFinishLogout() {
            callback.sessionControllerDidFailToLogin(error)
          }
        }
        logoutInteractor.logout(logoutCallback)
      }
    }
  }
}
