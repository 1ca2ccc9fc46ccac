/*
 * Checks a name by splitting it on single spaces. It returns a FieldValidationResult that pairs a
 * pass flag with a NameValidationInfo code; null is reported as EMPTY_NAME.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.name

import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.FieldValidationResult
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.SyncFieldValidatorInterface

class NameValidator : SyncFieldValidatorInterface {
    override fun validate(value: String?): FieldValidationResult {
        if (value == null) {
            return FieldValidationResult(false, NameValidationInfo.EMPTY_NAME.value)
        }

        // "ab cd" splits into two parts and passes, while "ab" gives one part and fails as
        // INVALID_NAME. A trailing space, as in "ab ", also gives two parts, so it passes.
        val nameSpaces = value.split(" ")
        var isValid = true
        val info = if (nameSpaces.size > 1) {
            NameValidationInfo.VALID
        } else {
            isValid = false
            // split never returns an empty list, so check the input itself
            if (value.isEmpty()) NameValidationInfo.EMPTY_NAME else NameValidationInfo.INVALID_NAME
        }

        return FieldValidationResult(isValid, info.value)
    }
}
