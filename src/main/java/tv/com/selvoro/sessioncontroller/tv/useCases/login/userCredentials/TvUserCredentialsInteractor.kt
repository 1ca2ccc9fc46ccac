/*
 * Collects the email and then the password from the view, and once both are non-empty starts a
 * free login through LoginInteractor. The outcome goes back to the view, and a success is also
 * passed on to TvUserCredentialsService observers. The view is held weakly, so each view call is
 * skipped once the view has been collected. dispatchEmail must come before dispatchPassword for a
 * login to start.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials

import java.lang.ref.WeakReference

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.domain.LoginError
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.useCases.login.LoginInteractor

internal class TvUserCredentialsInteractor(view: TvUserCredentialsView) : SessionControllerLoginCallback {
    private val view = WeakReference(view)
    /**
     * Throws when the service holds no product, for example when this is built before
     * loginWithUserCredentials has run or after the service state was cleared.
     */
    private val product = TvUserCredentialsService.product ?: throw NullPointerException()
    private val loginInteractor = LoginInteractor(
        product,
        TvUserCredentialsService.crossAuthService ?: throw NullPointerException(),
        ApiServiceFactory(product)
    )

    var email: String? = null
        private set
    var password: String? = null
        private set

    // region Interactor functions
    fun dispatchEmail(email: String) {
        this.email = email
        // Moves the UI to password entry; the activity then reads the stored email to prefill that
        // screen.
        view.get()?.showPasswordFragment()
    }

    fun dispatchPassword(password: String) {
        this.password = password

        if (canDispatchCredentials()) {
            // The !! holds because canDispatchCredentials just confirmed that email is non-empty.
            performLogin(email!!, password)
        }
    }
    // endregion

    fun cancelLogin() {
        TvUserCredentialsService.dispatchCancel()
    }

    /**
     * Perform login through the [LoginInteractor]
     */
    private fun performLogin(email: String, password: String) {
        view.get()?.showLoading()

        loginInteractor.loginFree(email, password, this)
    }

    // region SessionControllerLoginCallback callbacks
    override fun sessionControllerDidLogin(serviceId: String) {
        view.get()?.hideLoading()
        view.get()?.displaySuccessOnLogin()
        // The view finishes before observers are notified and the service state is cleared.
        TvUserCredentialsService.dispatchSuccess()
    }

    override fun sessionControllerDidReturnLoginValidationCode(code: String) {
        // Do nothing
    }

    override fun sessionControllerDidFailToLogin(error: Throwable?) {
        view.get()?.hideLoading()

        // A null error or a non-LoginError becomes code 0, so it takes the generic branch; a
        // LoginError with code 401 shows the credentials message, and one with 500 shows the login
        // message.
        val code = (error as? LoginError)?.code ?: 0
        // 401 - wrong email or password
        if (code == 401) {
            view.get()?.displayErrorOnLogin(
                ResourceLoader.string(R.string.user_credentials_error)
            )
        } else {
            view.get()?.displayErrorOnLogin(
                ResourceLoader.string(R.string.user_login_error)
            )
        }
    }
    // endregion

    /**
     * When user dispatches a password and both email and password are not empty
     * return true so the [loginInteractor] can be used to perform
     * the login within [performLogin]
     */
    private fun canDispatchCredentials(): Boolean {
        // A null value and an empty string both count as missing.
        val hasEmail = email?.isNotEmpty() ?: false
        val hasPassword = password?.isNotEmpty() ?: false

        return hasEmail && hasPassword
    }
}
