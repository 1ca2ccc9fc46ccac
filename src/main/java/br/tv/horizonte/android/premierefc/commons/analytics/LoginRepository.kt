/*
 * Contract for recording and checking whether a login has happened.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

interface LoginRepository {

  fun registerFirstLogin()
  fun hasUserLoggedIn(): Boolean
}
