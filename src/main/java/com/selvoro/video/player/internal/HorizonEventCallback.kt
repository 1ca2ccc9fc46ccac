/*
 * Sends VideoEventData through a HorizonClient asynchronously and receives the client's result
 * callbacks, which are only logged. sendEvent launches a coroutine in IoCoroutineScope on the
 * provider's UI dispatcher and passes itself in as the SendEventCallback.
 */
package com.selvoro.video.player.internal

import android.util.Log
import com.selvoro.horizonclient.HorizonClient
import com.selvoro.horizonclient.callback.SendEventCallback
import com.selvoro.horizonclient.exceptions.HorizonClientError
import com.selvoro.horizonclient.model.Event
import kotlinx.coroutines.launch

/**
 * By default the dispatcher provider is the factory registered under CoroutineDispatchers in
 * DefaultDependencyGraph, and getValue throws if no such entry exists.
 */
internal open class HorizonEventCallback(private val client: HorizonClient?,
                                         private val contextProvider : CoroutineDispatchers =
                                             DefaultDependencyGraph.dependencies.getValue(CoroutineDispatchers::class)
                                                 .invoke() as CoroutineDispatchers) :
    SendEventCallback {

    private val tag : String = ""
    private val label : String = ""
    private val category : String = "monitoring"

    open fun sendEvent(schema: VideoEventData) {
        IoCoroutineScope.launch(contextProvider.uiDispatcher()) {
            // With a null client the send does nothing; the category is fixed, and the type, name
            // and params come from the schema.
            client?.send(schema.eventType, schema.eventName, category, tag, label, schema.params, null, this@HorizonEventCallback)
        }
    }

    override fun onFailure(event: Event, error: HorizonClientError) {
        Log.d("j2", "onFailure: ${error.exception}, ${error.message}")
    }

    override fun onSuccess(event: Event) {
        Log.d("j2", "onSuccess: $event")
    }
}
