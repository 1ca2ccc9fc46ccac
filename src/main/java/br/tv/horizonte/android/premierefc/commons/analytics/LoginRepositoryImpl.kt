/*
 * Stores the login flag in a private SharedPreferences file, so the flag persists across app
 * restarts.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

import android.content.Context
import android.content.SharedPreferences

class LoginRepositoryImpl(context: Context) : LoginRepository {

  companion object {
    private const val IS_FIRST_LOGIN_KEY = "first_login"
    private const val LOGIN_REPOSITORY_KEY = "login_repo"
  }

  private val sharedPreferences: SharedPreferences =
      context.getSharedPreferences(LOGIN_REPOSITORY_KEY, Context.MODE_PRIVATE)

  override fun registerFirstLogin() {
    // Only ever writes true, and apply saves asynchronously. Nothing here clears the flag.
    sharedPreferences.edit().putBoolean(IS_FIRST_LOGIN_KEY, true).apply()
  }

  override fun hasUserLoggedIn(): Boolean {
    // Returns false until registerFirstLogin has stored the flag.
    return sharedPreferences.getBoolean(IS_FIRST_LOGIN_KEY, false)
  }
}
