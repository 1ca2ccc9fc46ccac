package com.selvoro.video.player.cookies

/**
 * Keeps the session token and the cookies across runs; results come back through the callbacks.
 */
interface CookieStorage {

    abstract class StringCallback {
        abstract fun onResult(value: String?)
    }

    abstract class CompletionCallback {
        abstract fun onComplete()
    }

    fun getToken(callback: StringCallback)

    fun saveToken(token: String, callback: CompletionCallback)

    fun getCookies(callback: StringCallback)

    fun saveCookies(cookies: String, callback: CompletionCallback)
}
