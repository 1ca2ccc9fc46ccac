/*
 * Maps email validation outcomes to integer info codes, with VALID as -1 and the failures numbered
 * 0 to 4.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.email

enum class EmailValidationInfo(val value: Int) {
    ALREADY_EXIST(0),
    SERVICE_UNAVAIBLE(1),
    INVALID_EMAIL(2),
    INVALID_DOMAIN(3),
    EMAIL_EMPTY(4),
    VALID(-1);

    companion object {
        /**
         * Yields null for unknown codes.
         */
        fun fromValue(value: Int) = when (value) {
            -1   -> VALID
            0    -> ALREADY_EXIST
            1    -> SERVICE_UNAVAIBLE
            2    -> INVALID_EMAIL
            3    -> INVALID_DOMAIN
            4    -> EMAIL_EMPTY
            else -> null
        }
    }
}
