/*
 * Shared callback that logs the authorized response string from an event Bundle as a warning with
 * no scope.
 */
package com.selvoro.video.player.androidtv

import android.os.Bundle
import com.selvoro.video.player.base.PlayerEventData
import com.selvoro.video.player.logging.PlayerLogger

internal class AuthorizedLogger : (Bundle?) -> Unit {

    companion object {
        val AUTHORIZED_LOG_LISTENER = AuthorizedLogger()
    }

    private fun logAuthorized(bundle: Bundle?) {
        // The bundle must be non-null, because a null one throws NullPointerException here.
        PlayerLogger.warn(scope = null, message = "AUTHORIZED: ${bundle!!.getString(PlayerEventData.AUTHORIZED_RESPONSE.value)}")
    }

    override fun invoke(p1: Bundle?) {
        logAuthorized(p1)
    }
}
