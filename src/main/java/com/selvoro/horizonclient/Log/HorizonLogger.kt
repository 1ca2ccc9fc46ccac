/*
 * Implements Logger on android.util.Log, writing every message under the one tag horizonTag and
 * putting the caller's tag in brackets inside the text. Error and warning pass the throwable on
 * only when one is given, and debug output is gated by isLoggable.
 */
package com.selvoro.horizonclient.Log

import android.util.Log

class HorizonLogger : Logger {
    companion object {
        const val horizonTag = "Horizon"
        val isLoggable: Boolean
            get() = false
    }

    override fun info(tag: String, message: String) {
        Log.i(horizonTag, formattedMessage(tag, message))
    }

    override fun error(tag: String, message: String, error: Throwable?) {
        val formatted = formattedMessage(tag, message)
        if (error != null) {
            Log.e(horizonTag, formatted, error)
        } else {
            Log.e(horizonTag, formatted)
        }
    }

    override fun debug(tag: String, message: String) {
        formattedMessage(tag, message)
            .takeIf { isLoggable }
            ?.let { formatted ->
                Log.d(horizonTag, formatted)
            }
    }

    override fun warning(tag: String, message: String, error: Throwable?) {
        val formatted = formattedMessage(tag, message)
        if (error != null) {
            Log.w(horizonTag, formatted, error)
        } else {
            Log.w(horizonTag, formatted)
        }
    }

    private fun formattedMessage(tag: String, message: String): String {
        // For tag "Bus" and message "queued" this returns "[Bus]: queued".
        return "[$tag]: $message"
    }
}
