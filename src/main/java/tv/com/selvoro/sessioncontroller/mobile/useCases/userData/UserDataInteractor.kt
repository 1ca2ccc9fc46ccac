/*
 * Gets user data for the logged-in Globo ID user, building on SessionUserDataInteractor, which
 * supplies the two-argument request and the hooks overridden here. requestUserData(callback) first
 * asks globoId for an updated logged user and then runs the inherited request with it.
 * requestUserDataWithoutRequestingUpdatedLoggedUser skips that refresh. Both provider hooks check
 * globoId.loggedUser again when they run, so a logout during the request turns either outcome into
 * UserNotFoundError.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.userData

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataProtocol
import tv.com.selvoro.sessioncontroller.mobile.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUserDataInteractor

internal class UserDataInteractor(
        override val productService: ProductService,
        private val globoId: GloboIdAuthUserDataProtocol,
        apiFactory: ApiServiceFactoryProtocol
): SessionUserDataInteractor(productService, apiFactory.makeProviderApi()) {

    /**
     * Returns null when nobody is logged in; otherwise it returns whatever the repository holds
     * for that user, without any network call.
     */
    fun currentUserData(): UserDataModel? =
            globoId.loggedUser?.let { UserDataRepository.getInstance().getUserData(it) }

    fun requestUserData(callback: SessionControllerUserDataCallback) =
            globoId.getUpdatedLoggedUser(object : GloboIdAuthUserDataCallback {

                override fun onGetUser(user: SessionUser) {
                    // Calls the inherited two-argument overload, not this method again.
                    requestUserData(user, callback)
                }

                override fun onFailure(exception: Throwable) {
                    // If the refresh fails, no provider request is made and the callback gets the
                    // refresh error.
                    callback.sessionControllerDidFailToRequestUserData(exception)
                }
            })

    fun requestUserDataWithoutRequestingUpdatedLoggedUser(user: SessionUser,
                                                          callback: SessionControllerUserDataCallback) =
            requestUserData(user, callback)

    override fun providerRequestOnSuccess(response: UserProviderResponseModel,
                                          user: SessionUser,
                                          callback: SessionControllerUserDataCallback) {

        if (globoId.loggedUser != null) {
            super.providerRequestOnSuccess(response, user, callback)
        } else {
            callback.sessionControllerDidFailToRequestUserData(
                    UserNotFoundError(user.glbID))
        }
    }

    override fun providerRequestOnError(error: Throwable?,
                                        user: SessionUser,
                                        callback: SessionControllerUserDataCallback) {
        if (globoId.loggedUser != null) {
            super.providerRequestOnError(error, user, callback)
        } else {
            callback.sessionControllerDidFailToRequestUserData(
                    UserNotFoundError(user.glbID))
        }
    }

    /**
     * Only the authorizer is saved, and withError is ignored, so errors are never stored.
     */
    override fun persistUserData(userDataModel: UserDataModel, withError: Throwable?) =
            UserDataRepository.getInstance().saveUserData(userDataModel.authorizer)
}
