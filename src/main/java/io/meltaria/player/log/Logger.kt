package io.meltaria.player.log

import android.util.Log

/**
 * Writes to the Android log under one tag, with the scope in front of each message.
 */
object Logger {

    private var tag = "Meltaria"

    fun setTag(tag: String) {
        this.tag = tag
    }

    fun debug(scope: String?, message: String) {
        Log.d(tag, format(scope, message))
    }

    fun info(scope: String?, message: String) {
        Log.i(tag, format(scope, message))
    }

    fun warning(scope: String?, message: String) {
        Log.w(tag, format(scope, message))
    }

    fun error(scope: String?, message: String, exception: Throwable? = null) {
        Log.e(tag, format(scope, message), exception)
    }

    private fun format(scope: String?, message: String) = if (scope.isNullOrEmpty()) message else "[$scope] $message"
}
