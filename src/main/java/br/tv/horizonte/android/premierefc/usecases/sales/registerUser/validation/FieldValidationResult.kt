/*
 * Pairs a validity flag with the integer info code that explains it.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation

data class FieldValidationResult(val isValid: Boolean, val info: Int)
