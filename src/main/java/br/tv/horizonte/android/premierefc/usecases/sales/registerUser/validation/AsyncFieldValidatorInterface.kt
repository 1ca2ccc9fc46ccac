/*
 * Validators implementing this report validity and an info code through a callback.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation

interface AsyncFieldValidatorInterface {
    fun validate(value: String?, callback: (Boolean, Int) -> Unit)
}
