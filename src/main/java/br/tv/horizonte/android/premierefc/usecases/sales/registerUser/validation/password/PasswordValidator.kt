/*
 * Checks a password in two stages, length first and then characters. It returns a
 * FieldValidationResult holding a pass flag and a PasswordValidationInfo code.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.password

import br.tv.horizonte.android.premierefc.commons.utils.haveSpecialCharacters
import br.tv.horizonte.android.premierefc.commons.utils.lenghtIsBetween
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.FieldValidationResult
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.SyncFieldValidatorInterface

class PasswordValidator: SyncFieldValidatorInterface {
    override fun validate(value: String?): FieldValidationResult {
        if (value == null) {
            return FieldValidationResult(false, PasswordValidationInfo.EMPTY_PASSWORD.value)
        }

        var isValid = true
        var info = PasswordValidationInfo.VALID
        // Because length is tested first, a value of the wrong length that also contains special
        // characters is reported as INVALID_SIZE, never as INVALID_CHARACTERS.
        if (value.lenghtIsBetween(8, 15)) {
            if (value.haveSpecialCharacters()) {
                isValid = false
                info = PasswordValidationInfo.INVALID_CHARACTERS
            }
        } else {
            isValid = false
            // When the length check fails, an empty value is reported as EMPTY_PASSWORD, the same
            // code used for null, and any other value as INVALID_SIZE.
            info = if (value.isEmpty()) PasswordValidationInfo.EMPTY_PASSWORD else PasswordValidationInfo.INVALID_SIZE
        }

        return FieldValidationResult(isValid, info.value)
    }
}
