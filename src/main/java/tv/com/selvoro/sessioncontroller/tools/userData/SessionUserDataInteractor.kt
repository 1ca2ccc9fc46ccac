/*
 * Fetches a session user's provider data and turns it into a persisted UserDataModel that is
 * reported through a callback. requestUserData asks UserProviderApi for the provider by glbID. A
 * response goes to providerRequestOnSuccess and a missing one goes to providerRequestOnError.
 * Every path builds the model through UserDataModelFactory with the product's gsatServiceID. The
 * model goes to the subclass's persistUserData before the callback fires.
 */
package tv.com.selvoro.sessioncontroller.tools.userData

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApi

internal abstract class SessionUserDataInteractor(
        open val productService: ProductService,
        open val providerApiClient: UserProviderApi) {

    private val userDataFactory = UserDataModelFactory()

    protected fun requestUserData(user: SessionUser, callback: SessionControllerUserDataCallback) {
        createUserDataFromGloboUser(user, callback)
    }

    private fun createUserDataFromGloboUser(user: SessionUser, callback: SessionControllerUserDataCallback) {
        // The callback receives a response or an error. Because run returns Unit, which is
        // non-null, the error path runs only when providerResponse is null.
        providerApiClient.getUserProvider(user.glbID) { providerResponse, error ->
            providerResponse?.run {
                providerRequestOnSuccess(this, user, callback)
            } ?: providerRequestOnError(error, user, callback)
        }
    }

    protected open fun providerRequestOnSuccess(response: UserProviderResponseModel, user: SessionUser, callback: SessionControllerUserDataCallback) {
        callback.sessionControllerDidRequestUserData(constructAndPersistUserData(user, response))
    }

    protected open fun providerRequestOnError(error: Throwable?, user: SessionUser, callback: SessionControllerUserDataCallback) {
        //A 404 is reported as user data without a provider instead of as a failure
        if (error?.message.equals("404")) {
            callback.sessionControllerDidRequestUserData(constructAndPersistUserData(user, null))
        } else {
            // The model without a provider is still persisted, tagged with the wrapped error,
            // before the failure is reported.
            constructAndPersistUserData(user, null, Throwable(error))
            callback.sessionControllerDidFailToRequestUserData(error)
        }
    }

    protected fun constructAndPersistUserData(user: SessionUser, providerResponse: UserProviderResponseModel?, withError: Throwable? = null): UserDataModel {
        val userDataModel = userDataFactory.makeUserDataModel(productService.gsatServiceID, user, providerResponse)
        persistUserData(userDataModel, withError)
        return userDataModel
    }

    abstract fun persistUserData(userDataModel: UserDataModel, withError: Throwable?)
}
