/*
 * Validates a signed-in user by checking two product permissions through the authorization API and
 * then refreshing their user data. The overload without a user reads the stored access token,
 * resolves it into a SessionUser through globoId, and continues into the user-based overload. That
 * overload requests the gsat and glive permissions, saves both in UserDataRepository, then asks
 * UserDataInteractor for fresh data. A missing user at either the lookup or the data step ends in
 * expireSession, which logs out before reporting expiry.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApi
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tv.useCases.userData.UserDataInteractor

/***
 * Interactor used to execute the User Validation Scenario.
 */
class UserValidationInteractor(
        val productService: ProductService,
        val globoId: GloboIdAuthProtocol,
        val apiFactory: ApiServiceFactoryProtocol) {

    private val authorizationApiClient: AuthorizationApi = apiFactory.makeAuthorizationApi()
    private val userDataInteractor: UserDataInteractor = UserDataInteractor(productService, globoId, apiFactory)
    private val logoutInteractor: LogoutInteractor = LogoutInteractor(globoId)

    /**
     * Same as [UserValidationInteractor.validateUser], automatically requesting and passing
     * the stored user data from [UserDataRepository] as parameter.
     * Fails with [UserNotFoundError] when there is no stored access token.
     */
    fun validateUser(callback: SessionControllerUserValidationCallback) {
        // Both the stored record and its access token must be non-null; if either is missing the
        // inner let yields null and the elvis branch reports UserNotFoundError, while a found
        // token is passed on as the glbId argument of the private overload.
        UserDataRepository.instance.getUserData()?.let {
            it.accessToken?.let { validateUser(it, callback) }
        } ?: run {
            callback.sessionControllerUserValidationDidFail(UserNotFoundError(null))
        }
    }

    /**
     * Checks the user account permissions for GSat and GLive platforms:
     * When both permissions are fetched, it saves them on user data.
     * Next, it will request the up-to-date user data.
     * Finally, if all works well, SessionController for Android finishes user validation routine.
     */
    fun validateUser(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        // Shared failure reporter: the message ends with the failing service ID, and the original
        // error, possibly null, is kept as the cause.
        val error = { e: Throwable?, service: String ->
            callback.sessionControllerUserValidationDidFail(
                    Throwable("Ocorreu um erro na requisi\u00e7\u00e3o de permiss\u00e3o ao servi\u00e7o " + service, e))
        }
        // The glive request is made inside the gsat response, so it runs even when gsat failed;
        // both answers are checked only afterwards, and a gsat failure is reported ahead of a
        // glive one.
        authorizationApiClient.getAuthorization(productService.gsatServiceID, user.glbID) { gsatPermission, gsatError ->
            authorizationApiClient.getAuthorization(productService.gliveServiceID, user.glbID) { glivePermission, gliveError ->
                if (gsatPermission == null) {
                    error(gsatError, productService.gsatServiceID)
                } else if (glivePermission == null) {
                    error(gliveError, productService.gliveServiceID)
                } else {
                    // Permissions are stored before the data request, so they stay saved even if
                    // that request fails.
                    savePermissionToUser(gsatPermission, glivePermission)
                    userDataInteractor.requestUserData(user.glbID, userDataCallback(callback))
                }
            }
        }
    }

    private fun validateUser(glbId: String, callback: SessionControllerUserValidationCallback) {
        // The lookup error is ignored: a null user for any reason is treated as an expired
        // session.
        globoId.getUserFromGlbId(glbId) { user, _ ->
            user?.let {
                UserValidationInteractor(productService, globoId, apiFactory)
                        .validateUser(user, callback)
            } ?: expireSession(callback)
        }
    }

    private fun userDataCallback(callback: SessionControllerUserValidationCallback): SessionControllerUserDataCallback {
        return object : SessionControllerUserDataCallback {
            override fun sessionControllerDidRequestUserData(newUser: UserDataModel) {
                callback.sessionControllerUserValidationDidFinish()
            }

            /**
             * Only UserNotFoundError ends the session; any other data-request failure still
             * reports validation as finished, since the permissions were already saved.
             */
            override fun sessionControllerDidFailToRequestUserData(error: Throwable?) {
                when (error) {
                    is UserNotFoundError -> expireSession(callback)
                    else -> callback.sessionControllerUserValidationDidFinish()
                }
            }
        }
    }

    private fun savePermissionToUser(gsatPermission: Boolean, glivePermission: Boolean) {
        UserDataRepository.instance.saveHasPermission(productService.gsatServiceID, gsatPermission)
        UserDataRepository.instance.saveHasPermission(productService.gliveServiceID, glivePermission)
    }

    /**
     * The expiry callback is sent from inside the logout callback, so callers hear of expiry only
     * after stored data is deleted and globoId is logged out.
     */
    private fun expireSession(callback: SessionControllerUserValidationCallback) {
        logoutInteractor.logout(object : SessionControllerLogoutCallback {
            override fun sessionControllerDidFinishLogout() {
                callback.sessionControllerUserSessionDidExpired()
            }
        })
    }
}
