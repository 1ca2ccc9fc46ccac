/*
 * Callbacks through which the email interactor reports a valid address or an error message.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.email

internal interface TvUserEmailView {
    fun dispatchValidEmail(email: String)
    fun displayEmailError(error: String)
}
