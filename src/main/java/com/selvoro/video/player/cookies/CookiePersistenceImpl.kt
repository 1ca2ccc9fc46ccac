/*
 * Implements CookieStorage on one private SharedPreferences file, keeping the token and the
 * cookies as two strings under fixed keys; each getter hands its callback the stored string, or
 * null when none was saved.
 */
package com.selvoro.video.player.cookies

import android.content.Context

/**
 * Stores the token and the cookies in the player's shared preferences. Callbacks run at once, on
 * the calling thread.
 */
class CookiePersistenceImpl(context: Context) : CookieStorage {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun getToken(callback: CookieStorage.StringCallback) {
        callback.onResult(preferences.getString(TOKEN_KEY, null))
    }

    override fun saveToken(token: String, callback: CookieStorage.CompletionCallback) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so onComplete can run before the disk write ends while a later read already sees the
        // value.
        preferences.edit().putString(TOKEN_KEY, token).apply()
        callback.onComplete()
    }

    override fun getCookies(callback: CookieStorage.StringCallback) {
        callback.onResult(preferences.getString(COOKIES_KEY, null))
    }

    override fun saveCookies(cookies: String, callback: CookieStorage.CompletionCallback) {
        preferences.edit().putString(COOKIES_KEY, cookies).apply()
        callback.onComplete()
    }

    private companion object {
        const val PREFERENCES_NAME = "player_cookies"
        const val TOKEN_KEY = "token"
        const val COOKIES_KEY = "cookies"
    }
}
