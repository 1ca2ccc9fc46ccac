/*
 * Validates an email asynchronously. Local checks for emptiness, format and forbidden domains run
 * first, and only an address that passes all of them reaches the sales SDK. The SDK's three
 * outcome callbacks each map to validity and an info code. The context is held weakly, so if it
 * has been collected, validate returns without ever invoking the callback.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.email

import android.content.Context
import android.util.Patterns
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.AsyncFieldValidatorInterface
import com.selvoro.globovendassdk.GloboVendingSdk
import com.selvoro.globovendassdk.ValidateUserEmailCallback
import java.lang.ref.WeakReference
import tv.com.selvoro.commons.utils.string

class EmailValidator(context: Context) : AsyncFieldValidatorInterface {
    val context: WeakReference<Context> = WeakReference(context)

    override fun validate(value: String?, callback: (Boolean, Int) -> Unit) {
        // A null value is reported as INVALID_EMAIL, not EMAIL_EMPTY.
        if (value == null) {
            callback(false, EmailValidationInfo.INVALID_EMAIL.value)
            return
        }
        context.get()?.let {
            validateEmail(it, value, callback)
        }
    }

    private fun isValidEmailFormat(value: String) = Patterns.EMAIL_ADDRESS.matcher(value).matches()
    /**
     * Rejects addresses ending with either of the two forbidden domain suffixes read from
     * resources.
     */
    private fun isValidEmailDomain(value: String) = !value.endsWith(string(R.string.register_user_forbidden_mail_domain1)) &&
                !value.endsWith(string(R.string.register_user_forbidden_mail_domain2))

    // A well-formed address on an allowed domain is checked by the sales server.
    private fun validateEmail(context: Context, email: String, callback: (Boolean, Int) -> Unit) = when {
        // Cases are checked in order, so an empty string reports EMAIL_EMPTY before the format
        // check can report INVALID_EMAIL.
        email == "" -> callback(false, EmailValidationInfo.EMAIL_EMPTY.value)
        !isValidEmailFormat(email) -> callback(false, EmailValidationInfo.INVALID_EMAIL.value)
        !isValidEmailDomain(email) -> callback(false, EmailValidationInfo.INVALID_DOMAIN.value)
        else -> GloboVendingSdk.validateUserEmail(context, email, object : ValidateUserEmailCallback {
            override fun whenUserDoesntExist() = callback(true, EmailValidationInfo.VALID.value)
            override fun whenUserAlreadyExist() = callback(false, EmailValidationInfo.ALREADY_EXIST.value)
            override fun whenServiceIsUnavailable() = callback(false, EmailValidationInfo.SERVICE_UNAVAIBLE.value)
        })
    }
}
