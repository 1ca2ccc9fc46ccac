/*
 * Turns a password-check code into screen text. The title masks the typed password, or shows a
 * resource title when it is empty. The description picks one message per outcome, taken either
 * from resources or from fixed text.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.password

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.FieldValidationProcessorInterface
import tv.com.selvoro.commons.utils.string

class PasswordValidationProcessor(infoValue: Int) : FieldValidationProcessorInterface {
    /**
     * fromValue returns null for unknown codes, so the !! makes construction throw on them.
     */
    val info = PasswordValidationInfo.fromValue(infoValue)!!

    override fun getTitle(password: String): String {
        if (password.isEmpty()) return string(R.string.register_user_create_a_password_title)
        // Shows one bullet per character, so an 11-character password appears as 11 bullets.
        return "•".repeat(password.length)
    }

    override fun getDescription(): String {
        return when (info) {
            PasswordValidationInfo.VALID -> "Senha segura"
            PasswordValidationInfo.INVALID_CHARACTERS -> "Caracteres especiais não são permitidos"
            PasswordValidationInfo.EMPTY_PASSWORD -> string(R.string.register_user_password_character_limit_description)
            PasswordValidationInfo.INVALID_SIZE -> "Sua senha deve possuir 8-15 caracteres"
        }
    }
}
