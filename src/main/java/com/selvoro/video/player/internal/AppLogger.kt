/*
 * Forwards log calls to the library Logger under a tag set once on first use. Errors always pass
 * through, but debug and info reach the Logger only when forceEnabled is true, since
 * isDebugEnabled is false.
 */
package com.selvoro.video.player.internal

import io.meltaria.player.log.Logger

internal object AppLogger {

    init {
        Logger.setTag("Player")
    }

    fun error(scope: String? = null, message: String, exception: java.lang.Exception? = null) {
        Logger.error(scope, message, exception)
    }

    private val isDebugEnabled: Boolean
        get() = false

    fun debug(scope: String? = null, message: String, forceEnabled: Boolean = false) {
        if (isDebugEnabled || forceEnabled) {
            Logger.debug(scope, message)
        }
    }

    fun info(scope: String? = null, message: String, forceEnabled: Boolean = false) {
        if (isDebugEnabled || forceEnabled) {
            Logger.info(scope, message)
        }
    }
}
