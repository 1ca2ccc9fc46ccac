/*
 * Validates an email string and reports the result to a weakly held TvUserEmailView. An empty
 * string and a string failing Android's email pattern each get their own localized error, and a
 * match is passed back unchanged.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.email

import android.util.Patterns
import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

internal class TvUserEmailInteractor(view: TvUserEmailView) {

    private val view: WeakReference<TvUserEmailView> = WeakReference(view)

    fun validateEmail(email: String) {
        // Empty is checked first so it gets the empty-field message. Input is not trimmed, so " "
        // counts as an invalid format.
        when {
            email.isEmpty() -> this.view.get()?.displayEmailError(ResourceLoader.string(R.string.user_email_empty_error))
            isValidEmailFormat(email) -> this.view.get()?.dispatchValidEmail(email)
            else -> this.view.get()?.displayEmailError(ResourceLoader.string(R.string.user_email_invalid_error))
        }
    }

    private fun isValidEmailFormat(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
