/*
 * Signs a user into the free service by one of three routes: email and password through LoginApi,
 * a device-code flow driven by GloboID auth tokens, or a credentials screen run by
 * TvUserCredentialsService. The first two routes end by saving the SessionUser in
 * UserDataRepository and running UserValidationInteractor with an adapter that turns validation
 * results into login callbacks. In the token route every token answer, including those from
 * globoId.login while pending, returns through proccessCrossAuthResponse and is dispatched by
 * status.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login

import android.app.Activity
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.LoginError
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.requests.login.LoginApi
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthToken
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthTokenStatus
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tv.useCases.LogoutInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.UserValidationInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsService

/**
 * Interactor used to execute the Login Scenario.
 */
class LoginInteractor(val productService: ProductService,
                      val globoId: GloboIdAuthProtocol,
                      val apiFactory: ApiServiceFactoryProtocol) {

    private val loginApiClient: LoginApi = apiFactory.makeLoginApi()
    private val validationInteractor = UserValidationInteractor(productService, globoId, apiFactory)
    private val logoutInteractor = LogoutInteractor(globoId)

    /**
     * Same as [LoginInteractor.loginFree], but invokes free login flow
     * through a GloboID auth token, returning a validation code to the callback
     * while the login is pending.
     */
    fun loginFree(callback: SessionControllerLoginCallback) {
        // The callback may receive a validation code several times before login succeeds or fails.
        startLoginRequest(callback)
    }

    /**
     * Tries to submit user credentials to Globo ID API for free subscription,
     * taking a callback to handle requisition result.
     * If success, when user data is available, it will save data on user data repository,
     * validate the user, and finally let callback know user is logged with success.
     * To handle requisition error, it provides a [Throwable].
     */
    fun loginFree(email: String, password: String, callback: SessionControllerLoginCallback) {
        // Success needs a model with a glbId; without one the login status and error form the
        // LoginError, while a failed user lookup pairs the same status with the lookup error
        // instead.
        loginApiClient.login(email, password, productService.freeServiceID.toInt()) { model, error, status ->
            model?.glbId?.let {
                globoId.getUserFromGlbId(it) {
                    user, herror ->

                    user?.let {
                        // The user is saved before validation; if validation fails, the adapter
                        // below logs out, which deletes this record again.
                        persistLoggedUser(it)
                        validationInteractor.validateUser(it, userDataValidationCallback(callback))
                    } ?: run {
                        callback.sessionControllerDidFailToLogin(LoginError(status, herror))
                    }
                }
            } ?:
            callback.sessionControllerDidFailToLogin(LoginError(status, error))
        }
    }

    /**
     * Same as [LoginInteractor.loginFree], but delegates free login flow
     * to [TvUserCredentialsService].
     */
    fun loginFreeRequestingUserCredentials(
            activity: Activity,
            callback: SessionControllerLoginCallback) {

        TvUserCredentialsService.loginWithUserCredentials(
                activity, productService, globoId, callback)
    }

    private fun startLoginRequest(callback: SessionControllerLoginCallback) {
        globoId.requestAuthToken(
                productService.freeServiceID,
                ResourceLoader.string(R.string.globoid_application_name)
        ) { token, exception -> proccessCrossAuthResponse(token, exception, callback) }
    }

    private fun proccessCrossAuthResponse(token: GloboIdAuthToken?, exception: Exception?, callback: SessionControllerLoginCallback) {
        // A null token sends the exception, which may itself be null, straight to the failure
        // callback.
        token?.let {
            proccessLoginTokenResponse(it, callback)
        } ?: proccessLoginExceptionResponse(exception, callback)
    }

    private fun proccessLoginExceptionResponse(exception: Exception?, callback: SessionControllerLoginCallback) {
        callback.sessionControllerDidFailToLogin(exception)
    }

    private fun proccessLoginTokenResponse(token: GloboIdAuthToken, callback: SessionControllerLoginCallback) {
        // Any other status, and an AUTHENTICATED token without a user, produces no callback at
        // all.
        when (token.status) {
            GloboIdAuthTokenStatus.AUTHENTICATED -> {
                token.user?.let { crossAuthAutheticatedStatusFlow(it, callback) }
            }
            GloboIdAuthTokenStatus.PENDING -> {
                crossAuthPendingStatusFlow(token, callback)
            }
            GloboIdAuthTokenStatus.EXPIRED -> {
                crossAuthExpiredStatusFlow(token, callback)
            }
            else -> { }
        }
    }

    private fun crossAuthAutheticatedStatusFlow(user: SessionUser, callback: SessionControllerLoginCallback) {
        persistLoggedUser(user)
        validationInteractor.validateUser(user, userDataValidationCallback(callback))
    }

    private fun crossAuthPendingStatusFlow(authToken: GloboIdAuthToken, callback: SessionControllerLoginCallback) {
        // A missing userCode is sent as an empty string, and each further PENDING answer reports
        // the code again.
        callback.sessionControllerDidReturnLoginValidationCode(authToken.userCode ?: "")

        // The answer loops back into proccessCrossAuthResponse, so pending repeats until the
        // status changes; for example PENDING, PENDING, AUTHENTICATED reports the code twice, then
        // saves and validates the user.
        globoId.login(productService.freeServiceID, authToken) { token, ex -> proccessCrossAuthResponse(token, ex, callback) }
    }

    private fun crossAuthExpiredStatusFlow(token: GloboIdAuthToken, callback: SessionControllerLoginCallback) {
        // The expired token is discarded and a new one requested, restarting the flow with a fresh
        // validation code.
        loginFree(callback)
    }

    private fun persistLoggedUser(user: SessionUser) {
        // Saved with a null authorizer; the other fields come from UserDataModelFactory.
        UserDataRepository.instance.saveUserData(UserDataModelFactory().makeUserData(user, authorizer = null))
    }

    private fun userDataValidationCallback(callback: SessionControllerLoginCallback): SessionControllerUserValidationCallback {
        return object : SessionControllerUserValidationCallback {

            /**
             * On expiry UserValidationInteractor has already logged out, so only the failure is
             * reported here.
             */
            override fun sessionControllerUserSessionDidExpired() =
                    callback.sessionControllerDidFailToLogin(UserNotFoundError(null))

            /**
             * Success reports the free service ID as the logged-in service.
             */
            override fun sessionControllerUserValidationDidFinish() =
                    callback.sessionControllerDidLogin(productService.freeServiceID)

            override fun sessionControllerUserValidationDidFail(error: Throwable) {
                // Logout runs first and the failure is reported from its callback, so the caller
                // never sees this failure while the saved user is still stored.
                logoutInteractor.logout(object : SessionControllerLogoutCallback {
                    override fun sessionControllerDidFinishLogout() {
                        callback.sessionControllerDidFailToLogin(error)
                    }
                })
            }
        }
    }
}
