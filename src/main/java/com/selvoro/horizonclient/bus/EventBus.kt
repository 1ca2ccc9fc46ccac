/*
 * Stores events in a repository and sends them in batches on a ticker. Construction registers the
 * tick handler and starts the ticker, and enqueue stores an event and starts the ticker again if
 * it has stopped. On each tick, the ticker stops when nothing is pending, the tick is skipped
 * while IDManager is not ready, and otherwise one batch is posted as JSON. If posting fails, the
 * batch goes back into the repository.
 */
package com.selvoro.horizonclient.bus

import android.util.Log
import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.config.HorizonConfig.Companion.EVENTS_BULK_SIZE
import com.selvoro.horizonclient.config.HorizonConfig.Companion.EVENTS_SENDER_INTERVAL
import com.selvoro.horizonclient.config.HorizonConfig.Companion.EVENT_RESOURCE
import com.selvoro.horizonclient.config.HorizonConfig.Companion.HORIZON_CLIENT_TYPE
import com.selvoro.horizonclient.identification.IDManager
import com.selvoro.horizonclient.model.Envelope
import com.selvoro.horizonclient.model.Event
import com.selvoro.horizonclient.network.BadResponseCodeException
import com.selvoro.horizonclient.network.RestClient
import com.selvoro.horizonclient.storage.EventsRepository
import com.selvoro.horizonclient.ticker.Ticker
import com.selvoro.horizonclient.ticker.TickerAlreadyRunningException
import java.net.URL
import java.util.UUID
import org.json.JSONObject

/**
 * Construction throws TickerAlreadyRunningException if the given ticker is already running,
 * because init starts it. The default instanceId is a new random UUID for each EventBus.
 */
class EventBus @Throws(TickerAlreadyRunningException::class) constructor(
    private val ticker: Ticker,
    private val eventsRepository: EventsRepository,
    private val restClient: RestClient,
    private val idManager: IDManager,
    private val horizonConfig: HorizonConfig,
    private val instanceId: String = UUID.randomUUID().toString()
) : Bus {

    init {
        prepareTicker(ticker)
    }

    override fun enqueue(event: Event, callback: EventBusCallback?) {
        eventsRepository.register(event)
        callback?.onQueued()
        try {
            // Every enqueue tries to start the ticker, so a ticker that stopped itself for lack of
            // work resumes. The callback has already fired by this point, once the event is
            // registered, not once it is sent.
            ticker.start(EVENTS_SENDER_INTERVAL)
        } catch (e: Throwable) {
            // It can try to start an already running ticker. That's why we hide the error here.
            if (e !is TickerAlreadyRunningException) {
                Log.e(EventBus::class.java.simpleName, "failed to start ticker ${e.message}")
            }
        }
    }

    private fun doDispatch() {
        val nextActions = eventsRepository.nextAvailableActions(EVENTS_BULK_SIZE)
        val envelope = Envelope(instanceId,
            horizonConfig.tenant, HORIZON_CLIENT_TYPE, horizonConfig.deviceGroup, System.currentTimeMillis(), nextActions)
        val url = URL("${horizonConfig.horizonEnvironment.getHorizonTrackHost()}/$EVENT_RESOURCE/${horizonConfig.tenant}")

        try {
            // JSONObject escapes forward slashes, and this turns them back, so "a\/b" becomes
            // "a/b" in the body.
            val envelopMap = JSONObject(envelope.toMap()).toString().replace("\\/", "/")
            Log.d(EventBus::class.java.simpleName, "sending request to horizon: $envelopMap")
            val response = restClient.post(url, REQUEST_CONTENT_TYPE, envelopMap, idManager.toMap())
            // Any status of 300 or above counts as a failure and goes to the catch below.
            if (response.code >= 300) {
                throw BadResponseCodeException(response.code)
            }
        } catch (e: Exception) {
            Log.e(EventBus::class.java.simpleName, "Failed to send $envelope. ${e.message}.")
            // The same batch is registered again, so a later tick retries it.
            eventsRepository.register(*nextActions.toTypedArray())
        }
    }

    @Throws(TickerAlreadyRunningException::class)
    private fun prepareTicker(ticker: Ticker) {
        ticker.onTick {
            // When nothing is pending, the ticker stops. When events are pending but IDManager is
            // not ready, this tick only logs a warning and the ticker keeps running.
            if (eventsRepository.hasAvailableActions()) {
                if (idManager.isReady()) {
                    Log.d(EventBus::class.java.simpleName, "${eventsRepository.size()} events yet to be sent")
                    doDispatch()
                } else {
                    Log.w(EventBus::class.java.simpleName, "IDManager is not ready")
                }
            } else {
                Log.d(EventBus::class.java.simpleName, "Auto stop, there are no events to send")
                ticker.stop()
            }
        }
        ticker.start(EVENTS_SENDER_INTERVAL)
    }

    companion object {
        const val REQUEST_CONTENT_TYPE = "application/json"
    }
}
