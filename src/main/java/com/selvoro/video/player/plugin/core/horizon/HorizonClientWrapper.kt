/*
 * Wraps an optional Horizon client and serves as its send callback. send passes the schema name,
 * version, a fixed "monitoring" category and the payload, and each outcome is only logged at debug
 * level.
 */
package com.selvoro.video.player.plugin.core.horizon

import com.selvoro.horizonclient.HorizonClient
import com.selvoro.horizonclient.callback.SendEventCallback
import com.selvoro.horizonclient.exceptions.HorizonClientError
import com.selvoro.horizonclient.model.Event
import com.selvoro.video.player.logging.PlayerLogger

/**
 * Sends the player's monitoring schemas through the Horizon client. Without a client (Horizon not
 * configured by the app) nothing is sent.
 */
class HorizonClientWrapper(private val horizonClient: HorizonClient?) : SendEventCallback {

    fun send(event: MonitoringSchema) {
        // With a null client, the call is skipped and neither callback runs.
        horizonClient?.send(
            event.schemaName,
            event.schemaVersion,
            CATEGORY,
            "",
            "",
            event.payload,
            null,
            this
        )
    }

    override fun onSuccess(event: Event) {
        PlayerLogger.debug(TAG, "queued ${event.schemaId} ${event.version}")
    }

    /**
     * A failure is only logged and is not retried here.
     */
    override fun onFailure(event: Event, error: HorizonClientError) {
        PlayerLogger.debug(TAG, "not sent ${event.schemaId} ${event.version}: ${error.message}")
    }

    companion object {
        private const val TAG = "HorizonClientWrapper"
        private const val CATEGORY = "monitoring"
    }
}
