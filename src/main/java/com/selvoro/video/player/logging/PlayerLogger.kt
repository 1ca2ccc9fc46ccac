package com.selvoro.video.player.logging

import io.meltaria.player.log.Logger

/**
 * The player's log, under the framework's logger; Java reaches it through PlayerLogger.Companion.
 */
class PlayerLogger {

    companion object {
        fun debug(scope: String?, message: String) = Logger.debug(scope, message)

        fun info(scope: String?, message: String) = Logger.info(scope, message)

        fun warn(scope: String?, message: String) = Logger.warning(scope, message)

        fun error(scope: String?, message: String, exception: Throwable? = null) = Logger.error(scope, message, exception)
    }
}
