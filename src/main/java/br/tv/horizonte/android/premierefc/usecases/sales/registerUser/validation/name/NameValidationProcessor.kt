/*
 * Turns a name-check code into screen text. The title shows the typed name, or a placeholder when
 * it is empty. The description shows a resource string when the name is valid and fixed guidance
 * text otherwise.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.name

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.validation.FieldValidationProcessorInterface
import tv.com.selvoro.commons.utils.StringLoader

class NameValidationProcessor(infoValue: Int) : FieldValidationProcessorInterface {
    /**
     * fromValue returns null for codes it does not know, so the !! makes construction throw unless
     * the code comes from NameValidationInfo.
     */
    val info = NameValidationInfo.fromValue(infoValue)!!

    override fun getTitle(name: String): String {
        if (name.isEmpty()) return "Nome *"
        return name
    }

    override fun getDescription(): String {
        return when (info) {
            NameValidationInfo.VALID -> {
                StringLoader.string(R.string.register_user_warn_name_valid)
            }
            else -> "Digite seu nome completo"
        }
    }
}
