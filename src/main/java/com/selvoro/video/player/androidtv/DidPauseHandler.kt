/*
 * Acts as a Bundle event callback that logs the DID_PAUSE event name under the PlayerActivity tag
 * and ignores the bundle's contents.
 */
package com.selvoro.video.player.androidtv

import android.os.Bundle
import com.selvoro.video.player.internal.AppLogger
import io.meltaria.player.base.Event

internal object DidPauseHandler : (Bundle?) -> Unit {

    private fun logDidPause(event: Bundle?) {
        AppLogger.info("PlayerActivity", message = Event.DID_PAUSE.name)
    }

    override fun invoke(event: Bundle?) = logDidPause(event)
}
