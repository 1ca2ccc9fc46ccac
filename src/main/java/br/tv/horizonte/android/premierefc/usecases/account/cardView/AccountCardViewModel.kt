/*
 * Builds the fixed set of account card models; the private constructor means each model comes only
 * from a factory that pairs a type, a display title and a drawable.
 */
package br.tv.horizonte.android.premierefc.usecases.account.cardView

import br.tv.horizonte.android.premierefc.R

/**
 * Fields are read-only, so a model never changes after a factory builds it.
 */
class AccountCardViewModel private constructor(val type: AccountCardType, val title: String, val imageResourceId: Int) {

    companion object {

        /**
         * The login card carries the activate type; the enum has no login value.
         */
        fun loginCard(): AccountCardViewModel {
            return AccountCardViewModel(AccountCardType.activate, "Ativar", R.drawable.login)
        }

        fun logoutCard(): AccountCardViewModel {
            return AccountCardViewModel(AccountCardType.logout, "Sair", R.drawable.logout)
        }

        /**
         * The subscribe card reuses the app logo drawable as its image.
         */
        fun subscribeCard(): AccountCardViewModel {
            return AccountCardViewModel(AccountCardType.subscribe, "Assine", R.drawable.dark_logo_app)
        }

        fun helpCard(): AccountCardViewModel {
            return AccountCardViewModel(AccountCardType.help, "Ajuda", R.drawable.ic_ajuda)
        }

        fun termsOfUseCard(): AccountCardViewModel {
            return AccountCardViewModel(AccountCardType.termsOfUse, "Termos de Uso", R.drawable.use_terms)
        }

        fun policyCard(): AccountCardViewModel {
            return AccountCardViewModel(AccountCardType.politics, "Políticas de privacidade", R.drawable.privacy_policy)
        }

        fun profileCard(): AccountCardViewModel {
            return AccountCardViewModel(AccountCardType.profile, "Perfil", R.drawable.icone_perfil)
        }
    }
}
