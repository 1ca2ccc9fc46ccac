/*
 * Tests schema loading and event validation in the analytics client. A SchemaProvider fetches the
 * tenant's schema collection through a REST client, retries on a ManualTicker after a failure, and
 * keeps what it loaded in a Storage, so a later provider can work without the network.
 * HorizonClient looks up a schema by id and version, validates the event's properties against it,
 * and only then queues the event on a bus. Fakes stand in for the network, the storage and the
 * bus, so each step can be driven and observed from the test.
 */
package com.selvoro.horizonclient

import com.selvoro.horizonclient.Log.HorizonLogger
import com.selvoro.horizonclient.bus.Bus
import com.selvoro.horizonclient.bus.EventBusCallback
import com.selvoro.horizonclient.callback.HorizonClientStateCallback
import com.selvoro.horizonclient.callback.SendEventCallback
import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.config.HorizonEnvironment
import com.selvoro.horizonclient.exceptions.HorizonClientError
import com.selvoro.horizonclient.model.Event
import com.selvoro.horizonclient.network.RestClient
import com.selvoro.horizonclient.network.RestResponse
import com.selvoro.horizonclient.schema.JSONSchemaValidator
import com.selvoro.horizonclient.schema.SchemaProvider
import com.selvoro.horizonclient.storage.Storage
import com.selvoro.horizonclient.ticker.ManualTicker
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.everit.json.schema.ValidationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HorizonClientTest {

    /**
     * One schema, "player-errors" 1.1, requiring a string playerId, a code starting with
     * "android:", and a level from two allowed values.
     */
    private val collection = """[{"id": "player-errors", "version": "1.1", "schema": {
        "type": "object", "required": ["playerId", "code", "level"],
        "properties": {"playerId": {"type": "string"}, "code": {"type": "string", "pattern": "^android:"},
                       "level": {"enum": ["fatal", "unknown"]}}}}]"""

    /**
     * Answers gets from answers in order and records each URL; removeAt(0) throws once answers run
     * out, so each test queues exactly what it expects to be fetched.
     */
    private class FakeRestClient(var answers: MutableList<RestResponse>) : RestClient {
        val urls = mutableListOf<URL>()
        override fun get(url: URL): RestResponse {
            urls.add(url)
            return answers.removeAt(0)
        }
        override fun post(url: URL, contentType: String, body: String, headers: Map<String, String>) = throw UnsupportedOperationException()
    }

    /**
     * Each latch opens on the first call of its callback.
     */
    private class StateCallback : HorizonClientStateCallback {
        val ready = CountDownLatch(1)
        val failed = CountDownLatch(1)
        override fun onReady() = ready.countDown()
        override fun onError(error: HorizonClientError) = failed.countDown()
    }

    /**
     * A field, so both providers in the first test share it; that is how the second one finds the
     * collection without a working fetch.
     */
    private val memory = object : Storage<String> {
        var saved: Collection<String> = emptyList()
        override fun persist(data: Collection<String>) { saved = data.toList() }
        override fun recover() = saved
    }
    private val config = HorizonConfig("tv", "premiere", HorizonEnvironment.PRODUCTION)

    private fun provider(rest: RestClient, ticker: ManualTicker, callback: HorizonClientStateCallback?) =
        SchemaProvider(memory, ticker, rest, config, HorizonLogger(), callback)

    @Test
    fun schemaCollectionIsRetriedUntilLoadedAndKeptInStorage() {
        val ticker = ManualTicker()
        val rest = FakeRestClient(mutableListOf(RestResponse(503, ""), RestResponse(200, collection)))
        val state = StateCallback()
        val provider = provider(rest, ticker, state)

        // The 503 is reported as an error, then the provider starts the ticker for a retry; since
        // the load runs off the test thread, the loop waits up to about a second for that.
        assertTrue(state.failed.await(5, TimeUnit.SECONDS))
        repeat(50) { if (!ticker.running) Thread.sleep(20) }
        assertTrue(ticker.running)
        // Nothing is loaded until a retry succeeds.
        assertNull(provider.getSchema("player-errors", "1.1"))

        // One tick makes the retry that consumes the 200 answer; success reports ready and stops
        // the ticker.
        ticker.tick()
        assertTrue(state.ready.await(5, TimeUnit.SECONDS))
        assertFalse(ticker.running)
        // The first fetch goes to the tenant's schema path.
        assertEquals("https://horizon.media.example/schemas/premiere", rest.urls[0].toString())
        assertNotNull(provider.getSchema("player-errors", "1.1"))
        // Lookup needs the exact version; 1.0 is absent from the collection.
        assertNull(provider.getSchema("player-errors", "1.0"))

        // A fresh provider whose only fetch fails still finds 1.1, recovered from what the first
        // provider stored.
        val offline = provider(FakeRestClient(mutableListOf(RestResponse(500, ""))), ManualTicker(), null)
        assertNotNull(offline.getSchema("player-errors", "1.1"))
    }

    @Test
    fun sendQueuesOnlyEventsThatFollowTheirSchema() {
        // Seeds storage with the single schema entry, so the provider below has the schema even
        // though its fetch fails.
        memory.persist(listOf(org.json.JSONArray(collection).getJSONObject(0).toString()))
        val provider = provider(FakeRestClient(mutableListOf(RestResponse(500, ""))), ManualTicker(), null)
        val queued = mutableListOf<Event>()
        val bus = object : Bus {
            override fun enqueue(event: Event, callback: EventBusCallback?) {
                queued.add(event)
                callback?.onQueued()
            }
        }
        val client = HorizonClient(provider, bus, JSONSchemaValidator(), HorizonLogger())
        val sent = mutableListOf<Event>()
        val errors = mutableListOf<HorizonClientError>()
        val callback = object : SendEventCallback {
            override fun onSuccess(event: Event) { sent.add(event) }
            override fun onFailure(event: Event, error: HorizonClientError) { errors.add(error) }
        }
        val valid = mapOf("playerId" to "p1", "code" to "android:E1", "level" to "unknown")

        // Only this first send conforms; an empty strings pass through as given.
        client.send("player-errors", "1.1", "monitoring", "", "", valid, null, callback)
        // Replaces level with a value outside its enum.
        client.send("player-errors", "1.1", "monitoring", "", "", valid + ("level" to "minor"), null, callback)
        // Drops the required playerId.
        client.send("player-errors", "1.1", "monitoring", "", "", valid - "playerId", null, callback)
        // Version 2.0 does not exist, so there is no schema to validate against.
        client.send("player-errors", "2.0", "monitoring", "", "", valid, null, callback)

        // Failing events never reach the bus, and onSuccess fires only for the queued one.
        assertEquals(1, queued.size)
        assertEquals(queued, sent)
        assertEquals(valid, queued[0].properties)
        // The two schema failures carry the validator's exception; the missing schema reports an
        // error with none.
        assertEquals(3, errors.size)
        assertTrue(errors[0].exception is ValidationException)
        assertTrue(errors[1].exception is ValidationException)
        assertNull(errors[2].exception)
    }
}
