/*
 * Callbacks through which the password interactor reports an accepted password or an error.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.password

internal interface TvUserPasswordView {
    fun dispatchValidPassword(password: String)
    fun displayPasswordError(error: String)
}
