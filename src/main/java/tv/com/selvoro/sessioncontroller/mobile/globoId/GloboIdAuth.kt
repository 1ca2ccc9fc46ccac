package tv.com.selvoro.sessioncontroller.mobile.globoId

import android.app.Activity

import com.selvoro.globoidsdk.GloboIDManager
import com.selvoro.globoidsdk.GloboLoginCallback
import com.selvoro.globoidsdk.GloboLogoutCallback
import com.selvoro.globoidsdk.UserServiceAuthorizationCallback
import com.selvoro.globoidsdk.exception.GloboIDException
import com.selvoro.globoidsdk.model.GloboUser

import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.useCases.userData.makeSessionUser

/**
 * Wraps the GloboID calls that need an Activity. The activity is held weakly by the base class, so
 * once it has been collected every call here returns without reaching GloboID or invoking its
 * callback.
 */
internal class GloboIdAuth(
    activity: Activity,
    globoId: GloboIDManager
) : GloboIdAuthUserData(globoId, activity), GloboIdAuthProtocol {

    /**
     * Requests GloboID's log in
     *
     * @param serviceId Requested Service Provider ID for customized GloboID flow
     * @param callback Callback with user
     */
    override fun logIn(serviceId: String, callback: GloboIdAuthAuthenticationCallback) {
        // If the activity is gone, nothing runs and the callback is never called.
        activity?.get()?.apply {
            this.let { activity ->
                globoId.logIn(activity, serviceId, globoIdLoginCallback(activity, callback))
            }
        }
    }

    /**
     * Requests GloboID's terms of use through the log in flow
     *
     * @param serviceId Requested Service Provider ID for customized GloboID flow
     * @param callback Callback with user
     */
    override fun displayTermsOfUse(
        serviceId: String,
        callback: GloboIdAuthAuthenticationCallback
    ) {
        // Runs the same login flow. No separate terms-of-use call is made here.
        logIn(serviceId, callback)
    }

    /**
     * Requests GloboID's sign up
     *
     * @param serviceId Requested Service Provider ID for customized GloboID flow
     * @param callback Callback when user has been created
     */
    override fun signUp(serviceId: String, callback: GloboIdAuthAuthenticationCallback) {
        activity?.get()?.apply {
            this.let { activity ->
                globoId.signUp(activity, serviceId, globoIdLoginCallback(activity, callback))
            }
        }
    }

    /**
     * Performs a logout action
     *
     * @param callback Callback when logged out is done or an error has raised
     */
    override fun logOut(callback: GloboIdAuthLogoutCallback) {
        activity?.get()?.apply {
            this.let { activity ->
                globoId.logOut(
                    activity,
                    object : GloboLogoutCallback {

                        override fun onFailure(exception: Exception) {
                            callback.onFailure(exception)
                        }

                        override fun onLoggedOut() {
                            callback.onLoggedOut()
                        }
                    }
                )
            }
        }
    }

    /**
     * Checks if logged user can access the content related to the given service ID.
     *
     * @param serviceId  Requested Service Provider ID for customized GloboID flow
     * @param callback Callback with result, negative or affirmative result, or exception
     */
    override fun userHasPermissionToService(
        serviceId: String,
        callback: GloboIdAuthPermissionCallback
    ) {
        activity?.get()?.apply {
            this.let { activity ->
                globoId.checkIfUserIsAllowedToUseService(
                    activity,
                    serviceId,
                    object : UserServiceAuthorizationCallback {
                        // The SDK may pass a null exception. A Throwable naming the service id is
                        // substituted so the caller always gets a non-null error.
                        override fun onFailure(e: GloboIDException?) {
                            callback.onFailure(
                                e ?: Throwable("Ocorreu um erro ao verificar a permissão do usuário para o serviço $serviceId")
                            )
                        }
                        override fun onNotAuthorized() {
                            callback.onNotAuthorized()
                        }
                        override fun onAuthorized() {
                            callback.onAuthorized()
                        }
                    }
                )
            }
        }
    }

    /**
     * Initializes Live Device activation
     *
     * @param serviceId Requested Service Provider ID for customized GloboID flow
     */
    override fun acivateRemoteDevice(serviceId: String) {
        // Takes no callback, so the caller never learns the outcome. The request is dropped
        // silently when the activity is gone.
        activity?.get()?.apply {
            this.let { activity ->
                globoId.acivateRemoteDevice(activity, serviceId)
            }
        }
    }

    private fun globoIdLoginCallback(
        activity: Activity,
        callback: GloboIdAuthAuthenticationCallback
    ) =

        object : GloboLoginCallback {

            // The user passed in is only used for its glbId in the error. The result is read again
            // from globoId, so the session user reflects the manager's state. If that read gives
            // null, the login is reported as a failure even though the flow completed.
            override fun onCompleted(user: GloboUser?) {
                val loggedUser = globoId.getLoggedUser(activity)
                if (loggedUser != null) {
                    callback.onCompleted(
                        makeSessionUser(factory, loggedUser)
                    )
                } else {
                    callback.onFailure(
                        UserNotFoundError(user?.glbId)
                    )
                }
            }

            override fun onFailure(exception: Exception) {
                callback.onFailure(exception)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        }
}
