/*
 * Fetches and stores user data for the TV flow on top of SessionUserDataInteractor. A request
 * starts from the saved user's access token or from a given glbId. globoId resolves that id to a
 * SessionUser before the inherited request path runs. The provider success and error hooks resolve
 * the user again from its glbID before the base handling continues. A failed lookup ends in
 * UserNotFoundError on the callback, and results are saved to the UserDataRepository singleton.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.userData

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUserDataInteractor
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository

internal class UserDataInteractor(override val productService: ProductService, val globoId: GloboIdAuthProtocol, apiFactory: ApiServiceFactoryProtocol)
        : SessionUserDataInteractor(productService, apiFactory.makeProviderApi()) {

    // region Public

    /**
     * Returns current saved data
     */
    fun currentUserData() : UserDataModel? {
        return UserDataRepository.instance.getUserData()
    }

    /**
     * Requests data for the saved user (if any), or fails if none is found.
     */
    fun requestUserData(callback: SessionControllerUserDataCallback) {
        // The saved access token serves as the glbId. With no saved data or no token, control
        // reaches the UserNotFoundError below with a null id.
        UserDataRepository.instance.getUserData()?.also { userData ->
            userData.accessToken?.also {
                requestUserData(it, callback)
                // This return exits requestUserData itself, a non-local return out of the inline
                // also lambdas, so the failure callback runs only when no token was found.
                return
            }
        }
        callback.sessionControllerDidFailToRequestUserData(UserNotFoundError(null))
    }

    // endregion

    // region Internal
    fun requestUserData(glbId: String, callback: SessionControllerUserDataCallback) {
        // Once globoId resolves the id, the SessionUser is handed to the inherited requestUserData
        // overload.
        globoUser(glbId, callback) { user ->
            requestUserData(user, callback)
        }
    }

    override fun providerRequestOnSuccess(response: UserProviderResponseModel, user: SessionUser, callback: SessionControllerUserDataCallback) {
        // If the lookup fails, the base success handler is skipped and the callback gets
        // UserNotFoundError instead.
        globoUser(user.glbID, callback) {
            super.providerRequestOnSuccess(response, user, callback)
        }
    }

    override fun providerRequestOnError(error: Throwable?, user: SessionUser, callback: SessionControllerUserDataCallback) {
        globoUser(user.glbID, callback) {
            super.providerRequestOnError(error, user, callback)
        }
    }


    /**
     * withError is ignored, so the model is saved whether or not an error came with it.
     */
    override fun persistUserData(userDataModel: UserDataModel, withError: Throwable?) {
        UserDataRepository.instance.saveUserData(userDataModel)
    }

    /**
     * The lookup's second result is discarded, so any lookup failure reaches the callback only as
     * UserNotFoundError carrying the glbId.
     */
    private fun globoUser(glbId: String, callback: SessionControllerUserDataCallback, handler: (SessionUser) -> Unit) {
        globoId.getUserFromGlbId(glbId) { user, _ ->
            if (user != null) {
                handler(user)
            } else {
                callback.sessionControllerDidFailToRequestUserData(UserNotFoundError(glbId))
            }
        }
    }
    // endregion

}
