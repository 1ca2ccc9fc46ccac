/*
 * Validates the logged user by checking two service permissions through globoID, storing each
 * answer in the shared UserDataRepository singleton, and then loading user data. validateUser
 * needs a logged user and refreshes it before starting the permission chain.
 * validateUserWithoutRequestingUpdatedLoggedUser starts the chain with the user it is given. The
 * chain checks gsatServiceID first, then gliveServiceID, and may show the terms of use for
 * gsatServiceID before loading data. Once data loading is reached, the caller gets
 * sessionControllerUserValidationDidFinish. Only a missing logged user, a failed refresh or a
 * failed permission check end in sessionControllerUserValidationDidFail.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthAuthenticationCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthPermissionCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataProtocol
import tv.com.selvoro.sessioncontroller.mobile.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.mobile.useCases.userData.UserDataInteractor
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

class UserValidationInteractor(
    private val globoID: GloboIdAuthProtocol,
    private val productService: ProductService,
    apiFactory: ApiServiceFactoryProtocol
) {
    /**
     * Requires globoID to also implement GloboIdAuthUserDataProtocol; otherwise the cast throws
     * ClassCastException when the interactor is constructed.
     */
    private val userDataInteractor = UserDataInteractor(productService, globoID as GloboIdAuthUserDataProtocol, apiFactory)
    private val logoutInteractor = LogoutInteractor(globoID)

    fun validateUser(callback: SessionControllerUserValidationCallback) {
        // Because run is inline, the return here leaves validateUser itself, so no refresh request
        // is made when nobody is logged in.
        globoID.loggedUser ?: run {
            callback.sessionControllerUserValidationDidFail(UserNotFoundError(null))
            return
        }
        // The refreshed user returned here, not the cached loggedUser, is what the permission
        // checks and the data request receive.
        globoID.getUpdatedLoggedUser(object : GloboIdAuthUserDataCallback {
            override fun onGetUser(user: SessionUser) {
                checkPermissionToGsatMulti(user, callback)
            }

            override fun onFailure(exception: Throwable) {
                callback.sessionControllerUserValidationDidFail(exception)
            }
        })
    }

    /**
     * Skips the logged-user check and the refresh, so the caller is responsible for passing a
     * current user.
     */
    fun validateUserWithoutRequestingUpdatedLoggedUser(
        user: SessionUser,
        callback: SessionControllerUserValidationCallback
    ) {
        checkPermissionToGsatMulti(user, callback)
    }

    /**
     * The gsat answer is saved before branching, so the repository holds it whichever branch runs
     * next.
     */
    private fun checkPermissionToGsatMulti(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        globoIdCheckIfUserIsAllowedToUseService(productService.gsatServiceID, callback) { hasPermissionToGsat ->
            UserDataRepository.getInstance().saveHasPermission(productService.gsatServiceID, hasPermissionToGsat)
            if (hasPermissionToGsat) {
                hasPermissionToGsatMultiFlow(user, callback)
            } else {
                notHasPermissionToGsatMultiFlow(user, callback)
            }
        }
    }

    /**
     * The glive answer is saved, but data is requested either way; in this branch it does not
     * change the outcome.
     */
    private fun hasPermissionToGsatMultiFlow(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        globoIdCheckIfUserIsAllowedToUseService(
            productService.gliveServiceID,
            callback
        ) { hasPermissionToGliveMulti ->
            UserDataRepository.getInstance().saveHasPermission(productService.gliveServiceID, hasPermissionToGliveMulti)
            requestUserData(user, callback)
        }
    }

    /**
     * For example, with gsat false and glive true the terms of use for gsatServiceID are shown.
     * With gsat false and glive false, user data is requested directly.
     */
    private fun notHasPermissionToGsatMultiFlow(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        globoIdCheckIfUserIsAllowedToUseService(
            productService.gliveServiceID,
            callback
        ) { hasPermissionToGliveMulti ->
            UserDataRepository.getInstance().saveHasPermission(productService.gliveServiceID, hasPermissionToGliveMulti)
            if (hasPermissionToGliveMulti) {
                globoID.displayTermsOfUse(
                    productService.gsatServiceID,
                    globoIdTermsOfUseCallback(user, callback)
                )
            } else {
                requestUserData(user, callback)
            }
        }
    }

    /**
     * Turns the three-way permission callback into a boolean handler. On failure the handler is
     * never called, so nothing is saved for that service and the flow ends with
     * sessionControllerUserValidationDidFail.
     */
    private fun globoIdCheckIfUserIsAllowedToUseService(
        service: String,
        callback: SessionControllerUserValidationCallback,
        handler: (isAllowed: Boolean) -> Unit
    ) {
        globoID.userHasPermissionToService(service, object : GloboIdAuthPermissionCallback {
            override fun onAuthorized() {
                handler(true)
            }

            override fun onNotAuthorized() {
                handler(false)
            }

            override fun onFailure(exception: Throwable) {
                callback.sessionControllerUserValidationDidFail(exception!!)
            }
        })
    }

    /**
     * On completion the gsat permission is saved as true, overwriting the false stored earlier.
     * Cancel and failure leave it false. All three outcomes continue to requestUserData, so
     * validation still finishes.
     */
    private fun globoIdTermsOfUseCallback(
        user: SessionUser,
        callback: SessionControllerUserValidationCallback
    ): GloboIdAuthAuthenticationCallback {
        return object : GloboIdAuthAuthenticationCallback {
            /**
             * Inside the anonymous object, this refers to the callback, so self names the
             * enclosing interactor whose requestUserData is called.
             */
            val self = this@UserValidationInteractor

            override fun onCompleted(completedUser: SessionUser?) {
                UserDataRepository.getInstance().saveHasPermission(productService.gsatServiceID, true)
                self.requestUserData(user, callback)
            }

            override fun onCancel() {
                self.requestUserData(user, callback)
            }

            override fun onFailure(error: Throwable) {
                self.requestUserData(user, callback)
            }
        }
    }

    /**
     * Uses the variant that does not re-request the logged user, because the user here was already
     * refreshed or supplied by the caller.
     */
    private fun requestUserData(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        userDataInteractor.requestUserDataWithoutRequestingUpdatedLoggedUser(user, this.userDataRequestCallback(callback))
    }

    /**
     * Both outcomes report DidFinish and drop newUser and error, so a failed data request never
     * appears as a validation failure.
     */
    private fun userDataRequestCallback(callback: SessionControllerUserValidationCallback): SessionControllerUserDataCallback {
        return object : SessionControllerUserDataCallback {
            override fun sessionControllerDidRequestUserData(newUser: UserDataModel) {
                callback.sessionControllerUserValidationDidFinish()
            }

            override fun sessionControllerDidFailToRequestUserData(error: Throwable?) {
                callback.sessionControllerUserValidationDidFinish()
            }
        }
    }
}
