/*
 * Enumerates the outcomes of the name check. Each outcome has an Int code, so results can travel
 * as plain numbers and be turned back into the enum by fromValue.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.name

enum class NameValidationInfo(val value: Int) {
    VALID(-1),
    EMPTY_NAME(0),
    INVALID_NAME(1);

    companion object {
        fun fromValue(value: Int): NameValidationInfo? {
            return when (value) {
                VALID.value -> VALID
                EMPTY_NAME.value -> EMPTY_NAME
                INVALID_NAME.value -> INVALID_NAME
                else -> null
            }
        }
    }
}
