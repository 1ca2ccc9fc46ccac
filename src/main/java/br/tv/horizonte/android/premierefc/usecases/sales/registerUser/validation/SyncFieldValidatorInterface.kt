/*
 * Validators implementing this return validity and an info code directly as a result.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation

interface SyncFieldValidatorInterface {
    fun validate(value: String?): FieldValidationResult
}
