/*
 * Accepts any password of at least eight characters and passes it back to the weakly held view;
 * anything shorter, including empty, gets one localized error. Length counts UTF-16 chars, so
 * "abcdefgh" passes and "abcdefg" fails.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.password

import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

internal class TvUserPasswordInteractor(view: TvUserPasswordView) {

    private val view: WeakReference<TvUserPasswordView> = WeakReference(view)

    fun validatePassword(password: String) {
        when {
            password.length >= 8 -> this.view.get()?.dispatchValidPassword(password)
            else -> this.view.get()?.displayPasswordError(ResourceLoader.string(R.string.user_password_error))
        }
    }
}
