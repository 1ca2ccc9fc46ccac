/*
 * Maps CPF validation outcomes to the integer info codes carried in results, and fromValue
 * reverses that mapping.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.cpf

enum class CpfValidationInfo(val value: Int) {
    VALID(-1),
    INVALID(0),
    EMPTY(1),
    INCOMPLETE(2);

    companion object {
        /**
         * Returns null for any code outside -1..2.
         */
        fun fromValue(value: Int) = when (value) {
            -1   -> VALID
            0    -> INVALID
            1    -> EMPTY
            2    -> INCOMPLETE
            else -> null
        }
    }
}
