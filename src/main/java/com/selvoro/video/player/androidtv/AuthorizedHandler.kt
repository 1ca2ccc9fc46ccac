/*
 * Logs a fixed AUTHORIZED message each time it is invoked as a Bundle event callback; the event
 * bundle is never read.
 */
package com.selvoro.video.player.androidtv

import android.os.Bundle
import com.selvoro.video.player.internal.AppLogger

internal object AuthorizedHandler : (Bundle?) -> Unit {

    private fun logAuthorized(event: Bundle?) {
        AppLogger.info(message = "AUTHORIZED")
    }

    override fun invoke(event: Bundle?) = logAuthorized(event)
}
