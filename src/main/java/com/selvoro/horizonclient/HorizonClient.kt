/*
 * Sends tracked events in order: send builds an Event, gets its schema from the Provider,
 * validates the properties and queues the event on the Bus. fail logs each failure and passes it
 * to the optional callback. The companion keeps process-wide state: configure stores the config
 * and ready callback, and get builds one client from them through DependencyInjection, so
 * configure must come first.
 */
package com.selvoro.horizonclient

import android.content.Context
import com.selvoro.horizonclient.Log.Logger
import com.selvoro.horizonclient.bus.Bus
import com.selvoro.horizonclient.bus.EventBusCallback
import com.selvoro.horizonclient.callback.HorizonClientStateCallback
import com.selvoro.horizonclient.callback.SendEventCallback
import com.selvoro.horizonclient.config.ClientNotConfiguredException
import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.dependecy.DependencyInjection
import com.selvoro.horizonclient.exceptions.HorizonClientError
import com.selvoro.horizonclient.model.Event
import com.selvoro.horizonclient.schema.Provider
import com.selvoro.horizonclient.schema.SchemaValidator

class HorizonClient(
    private val schemaProvider: Provider,
    private val bus: Bus,
    private val schemaValidator: SchemaValidator,
    private val logger: Logger
) {

    /**
     * Checks the properties against the schema of that id and version and queues the event for
     * the bus; the callback hears whether it was queued.
     */
    fun send(
        schemaId: String,
        version: String,
        category: String,
        tag: String,
        label: String,
        properties: Map<String, Any>,
        url: String?,
        callback: SendEventCallback?
    ) {
        // The event is built before any check, so failure callbacks receive the same event, with
        // its generated id and actionTs, that would have been queued.
        val event = Event(schemaId, version, category, tag, label, properties, url)
        val schema = schemaProvider.getSchema(schemaId, version)
        if (schema == null) {
            fail(event, HorizonClientError("schema $schemaId $version is not loaded"), callback)
            return
        }
        try {
            // Any exception from validation becomes a failure whose message carries the
            // validator's text, and the event is not queued.
            schemaValidator.validate(schema, properties)
        } catch (e: Exception) {
            fail(event, HorizonClientError("event does not follow schema $schemaId $version: ${e.message}", e), callback)
            return
        }
        // Success is reported only when the bus calls onQueued, not when enqueue returns. A
        // queuing error goes through fail like the other failures.
        bus.enqueue(event, object : EventBusCallback {
            override fun onQueued() {
                callback?.onSuccess(event)
            }

            override fun onError() {
                fail(event, HorizonClientError("event could not be queued"), callback)
            }
        })
    }

    /**
     * The warning is logged before the callback runs, so failures are recorded even when callback
     * is null.
     */
    private fun fail(event: Event, error: HorizonClientError, callback: SendEventCallback?) {
        logger.warning(TAG, error.message, error.exception)
        callback?.onFailure(event, error)
    }

    companion object {
        private const val TAG = "HorizonClient"
        private var config: HorizonConfig? = null
        private var stateCallback: HorizonClientStateCallback? = null
        private var instance: HorizonClient? = null

        /**
         * Called once at the start of the application, before the first get().
         */
        @JvmStatic
        @Synchronized
        fun configure(config: HorizonConfig, onReady: HorizonClientStateCallback? = null) {
            this.config = config
            this.stateCallback = onReady
        }

        /**
         * After the first call this returns the cached client, and later configure calls change
         * only the stored values. Before configure, it throws ClientNotConfiguredException. The
         * application context is used when available.
         */
        @JvmStatic
        @Synchronized
        @Throws(ClientNotConfiguredException::class)
        fun get(context: Context): HorizonClient = instance
            ?: DependencyInjection.provideHorizonClient(
                context.applicationContext ?: context,
                config ?: throw ClientNotConfiguredException(),
                stateCallback
            ).also { instance = it }
    }
}
