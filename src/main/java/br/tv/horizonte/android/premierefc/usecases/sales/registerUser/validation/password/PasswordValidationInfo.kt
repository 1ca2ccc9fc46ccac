/*
 * Enumerates the outcomes of the password check, each with an Int code. VALID uses -1 and the
 * failures use 0 to 2. fromValue maps a code back to its outcome and returns null for any other
 * number.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.password

enum class PasswordValidationInfo(val value: Int) {
    VALID(-1),
    INVALID_CHARACTERS(0),
    EMPTY_PASSWORD(1),
    INVALID_SIZE(2);

    companion object {
        fun fromValue(value: Int): PasswordValidationInfo? {
            return when (value) {
                VALID.value -> VALID
                INVALID_CHARACTERS.value -> INVALID_CHARACTERS
                EMPTY_PASSWORD.value -> EMPTY_PASSWORD
                INVALID_SIZE.value -> INVALID_SIZE
                else -> null
            }
        }
    }
}
