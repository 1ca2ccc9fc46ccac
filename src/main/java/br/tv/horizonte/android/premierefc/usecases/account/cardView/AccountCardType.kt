/*
 * Lists the kinds of account card a screen can show.
 */
package br.tv.horizonte.android.premierefc.usecases.account.cardView

enum class AccountCardType {
    logout, activate, help, profile, termsOfUse, politics, subscribe
}
