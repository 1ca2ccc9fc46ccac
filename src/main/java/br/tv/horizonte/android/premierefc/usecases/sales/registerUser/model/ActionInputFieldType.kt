/*
 * Ids of the five input fields, used as GuidedAction ids by RegisterUserActionFactory and
 * dispatched on in validateField. fromId turns an action id back into a field and returns null for
 * unknown ids, such as the button ids.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model

enum class ActionInputFieldType(val id: Long) {
    EMAIL(101),
    PASSWORD(102),
    NAME(103),
    CPF(104),
    PHONE(105);

    companion object {
        fun fromId(id: Long): ActionInputFieldType? {
            return when(id) {
                ActionInputFieldType.EMAIL.id -> ActionInputFieldType.EMAIL
                ActionInputFieldType.PASSWORD.id -> ActionInputFieldType.PASSWORD
                ActionInputFieldType.NAME.id -> ActionInputFieldType.NAME
                ActionInputFieldType.CPF.id -> ActionInputFieldType.CPF
                ActionInputFieldType.PHONE.id -> ActionInputFieldType.PHONE
                else -> null
            }
        }
    }

}
