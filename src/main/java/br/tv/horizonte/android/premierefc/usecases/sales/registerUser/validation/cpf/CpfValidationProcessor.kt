/*
 * Builds the title and description shown for a CPF field from an info code, such as those
 * CpfValidator produces. The constructor decodes the code once, and both methods switch on it.
 * Only EMPTY replaces the entered value with a resource title. Descriptions are fixed text except
 * for EMPTY, which uses a resource string.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.cpf

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.FieldValidationProcessorInterface
import tv.com.selvoro.commons.utils.string

class CpfValidationProcessor(infoValue: Int) : FieldValidationProcessorInterface {
    /**
     * Throws if the code is not one of -1..2, because fromValue returns null there and the
     * assertion fails.
     */
    val info = CpfValidationInfo.fromValue(infoValue)!!

    override fun getTitle(value: String): String {
        return when (info) {
            CpfValidationInfo.VALID      -> value
            CpfValidationInfo.INVALID    -> value
            CpfValidationInfo.INCOMPLETE -> value
            CpfValidationInfo.EMPTY      -> string(R.string.register_user_cpf_title)
        }
    }

    override fun getDescription(): String {
        return when (info) {
            CpfValidationInfo.VALID      -> "CPF válido"
            CpfValidationInfo.INVALID    -> "CPF inválido"
            CpfValidationInfo.INCOMPLETE -> "CPF incompleto"
            CpfValidationInfo.EMPTY      -> string(R.string.register_user_cpf_description)
        }
    }
}
