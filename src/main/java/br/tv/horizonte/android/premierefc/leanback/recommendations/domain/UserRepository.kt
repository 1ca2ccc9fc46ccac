/*
 * Reports whether a user is logged in and gives their token, which may be null.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain

interface UserRepository {

    fun isUserLogged(): Boolean

    fun getToken(): String?

}
