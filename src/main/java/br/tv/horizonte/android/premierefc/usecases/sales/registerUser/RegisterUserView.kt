/*
 * Callbacks the interactor uses to refresh one input field and the overall form validity, and to
 * show email-conflict or service-failure alerts.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser

import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model.ActionInputFieldType

interface RegisterUserView {

    fun updateInputFieldView(field: ActionInputFieldType, description: String, title: String?, isValid: Boolean)

    fun updateUserValidationStatus(isValid: Boolean)

    fun displayEmailAlreadyExistWarning(email: String)

    fun displayServiceError()

}
