/*
 * Checks a CPF string synchronously with the Canarinho CPF validator. When the check fails, it
 * picks an info code from the input's length.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.cpf

import br.com.concretesolutions.canarinho.validator.Validador
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.FieldValidationResult
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.SyncFieldValidatorInterface

class CpfValidator : SyncFieldValidatorInterface {
    override fun validate(value: String?): FieldValidationResult {
        // A null input counts as empty.
        if (value == null) return FieldValidationResult(false, CpfValidationInfo.EMPTY.value)
        var info = CpfValidationInfo.VALID
        val isValid = Validador.CPF.ehValido(value)
        if (!isValid)
            info = when {
                value.isEmpty() -> CpfValidationInfo.EMPTY
                // Example: a 9-character input that fails is INCOMPLETE, while 11 or more failing
                // characters are INVALID.
                value.length < MAX_CPF_LENGTH -> CpfValidationInfo.INCOMPLETE
                else -> CpfValidationInfo.INVALID
            }
        return FieldValidationResult(isValid, info.value)
    }

    companion object {
        private const val MAX_CPF_LENGTH = 11
    }
}
