/*
 * Turns a validation info code into a field's title and description text.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation

interface FieldValidationProcessorInterface {
    fun getDescription(): String
    fun getTitle(value: String): String
}
