/*
 * Ids of the registration dialog's buttons, which RegisterUserActionFactory sets as action ids.
 * fromId maps a clicked action id back to its type and returns null for any other id. The ids 800
 * to 803 do not overlap the input field ids.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model

enum class ActionButtonFieldType(val id: Long) {
    SUBSCRIBE(id = 800),
    PRIVACY_POLITICS(id = 802),
    USE_TERMS(id = 803),
    CONTRACT_TERMS(id = 801);

    companion object {
        fun fromId(id: Long): ActionButtonFieldType? {
            return when(id) {
                ActionButtonFieldType.SUBSCRIBE.id -> ActionButtonFieldType.SUBSCRIBE
                ActionButtonFieldType.CONTRACT_TERMS.id -> ActionButtonFieldType.CONTRACT_TERMS
                ActionButtonFieldType.USE_TERMS.id -> ActionButtonFieldType.USE_TERMS
                ActionButtonFieldType.PRIVACY_POLITICS.id -> ActionButtonFieldType.PRIVACY_POLITICS
                else -> null
            }
        }
    }

}
