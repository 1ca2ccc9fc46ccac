/*
 * Creates the registration dialog's actions: five editable input fields and four buttons. Each
 * action takes its id from ActionInputFieldType or ActionButtonFieldType, so edits and clicks can
 * be mapped back to a type, and takes its title and description from string resources. The
 * inputType flags choose the keyboard and the text handling for each field. Every method is open,
 * so a subclass can replace single actions.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model

import android.text.InputType

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel

import tv.com.selvoro.commons.utils.string

open class RegisterUserActionFactory {

    /**
     * Combines the text class with the email-address variation flag; the interactor checks the
     * entered text asynchronously.
     */
    open fun emailAction(): ActionInputModel {
        val description = string(R.string.register_user_email_example_description)
        val title = string(R.string.register_user_email_title)
        return ActionInputModel(id = ActionInputFieldType.EMAIL.id, title = title, inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, description = description)
    }

    /**
     * The password variation hides the entered characters; the description resource states the
     * character limit.
     */
    open fun passwordAction(): ActionInputModel {
        val description = string(R.string.register_user_password_character_limit_description)
        val title = string(R.string.register_user_create_a_password_title)
        return ActionInputModel(id = ActionInputFieldType.PASSWORD.id, title = title, inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, description = description)
    }

    open fun nameAction(): ActionInputModel {
        val description = string(R.string.register_user_name_description)
        val title = string(R.string.register_user_name_title)
        return ActionInputModel(id = ActionInputFieldType.NAME.id, title = title, inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME, description = description)
    }

    /**
     * The number class limits CPF entry to digits; the interactor adds the mask only when it
     * displays the value.
     */
    open fun cpfAction(): ActionInputModel {
        val description = string(R.string.register_user_cpf_description)
        val title = string(R.string.register_user_cpf_title)
        return ActionInputModel(id = ActionInputFieldType.CPF.id, title = title, inputType = InputType.TYPE_CLASS_NUMBER, description = description)
    }

    /**
     * validatePhone restores these same title and description resources when the field is emptied.
     */
    open fun phoneAction(): ActionInputModel {
        val description = string(R.string.register_user_phone_description)
        val title = string(R.string.register_user_phone_title)
        return ActionInputModel(id = ActionInputFieldType.PHONE.id, title = title, inputType = InputType.TYPE_CLASS_PHONE, description = description)
    }

    /**
     * Buttons carry only an id and a title, and the id decides which ActionButtonFieldType a click
     * maps to.
     */
    open fun contractAction(): TvDialogActionViewModel {
        val title = string(R.string.register_user_contract_button)
        return TvDialogActionViewModel(id = ActionButtonFieldType.CONTRACT_TERMS.id, title = title)
    }

    open fun politicsAction(): TvDialogActionViewModel {
        val title = string(R.string.register_user_politics_button)
        return TvDialogActionViewModel(id = ActionButtonFieldType.PRIVACY_POLITICS.id, title = title)
    }

    open fun useTermsAction(): TvDialogActionViewModel {
        val title = string(R.string.register_user_use_terms_button)
        return TvDialogActionViewModel(id = ActionButtonFieldType.USE_TERMS.id, title = title)
    }

    /**
     * getFlowActions lists this action first, and it carries the SUBSCRIBE id.
     */
    open fun continueAction(): TvDialogActionViewModel {
        val title = string(R.string.register_user_continue_button)
        return TvDialogActionViewModel(id = ActionButtonFieldType.SUBSCRIBE.id, title = title)
    }

    private fun string(string: String?, fallback: String): String {
        return if (isValidString(string)) string!! else fallback
    }

    // The literal text "null" counts as missing, like null and empty
    private fun isValidString(string: String?): Boolean {
        return string != "null" && string != null && string.isNotEmpty()
    }
}
