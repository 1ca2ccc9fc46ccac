/*
 * Builds the title and description for an email field from an info code, such as the one
 * EmailValidator passes to its callback. The code is decoded once at construction. The title
 * echoes the entered email except for EMAIL_EMPTY, which uses a resource string, and each outcome
 * maps to its own description resource.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.email

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.FieldValidationProcessorInterface
import tv.com.selvoro.commons.utils.string

class EmailValidationProcessor(infoValue: Int) : FieldValidationProcessorInterface {
    /**
     * Throws when the code lies outside -1..4, because fromValue returns null there and the
     * non-null assertion fails.
     */
    val info = EmailValidationInfo.fromValue(infoValue)!!

    override fun getTitle(email: String): String {
        return when (info) {
            EmailValidationInfo.ALREADY_EXIST -> email
            EmailValidationInfo.SERVICE_UNAVAIBLE -> email
            EmailValidationInfo.INVALID_EMAIL -> email
            EmailValidationInfo.INVALID_DOMAIN -> email
            EmailValidationInfo.VALID -> email
            EmailValidationInfo.EMAIL_EMPTY -> string(R.string.register_user_email_title)
        }
    }

    override fun getDescription(): String {
        return when (info) {
            EmailValidationInfo.ALREADY_EXIST -> string(R.string.register_user_warn_email_already_exist)
            EmailValidationInfo.SERVICE_UNAVAIBLE -> string(R.string.register_user_warn_email_unavaible)
            EmailValidationInfo.INVALID_EMAIL -> string(R.string.register_user_warn_email_invalid)
            EmailValidationInfo.INVALID_DOMAIN -> string(R.string.register_user_warn_email_internal)
            EmailValidationInfo.VALID -> string(R.string.register_user_warn_email_valid)
            EmailValidationInfo.EMAIL_EMPTY -> string(R.string.register_user_email_example_description)
        }
    }
}
