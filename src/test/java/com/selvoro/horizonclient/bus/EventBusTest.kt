/*
 * Tests how the event bus sends queued events to the backend. Events go into an EventsRepository
 * backed by in-memory storage. Each tick of a ManualTicker takes a batch, posts it as JSON with
 * the ID manager's headers through a fake REST client, and removes the batch only when the post
 * succeeds. The ticker stops on a tick that finds the queue empty and starts again on the next
 * enqueue. A fake ID manager with a switchable ready flag and a REST client whose answer is a
 * replaceable function let each outcome be driven from the test.
 */
package com.selvoro.horizonclient.bus

import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.config.HorizonEnvironment
import com.selvoro.horizonclient.identification.IDManager
import com.selvoro.horizonclient.identification.provider.TokenProvider
import com.selvoro.horizonclient.model.Event
import com.selvoro.horizonclient.network.RestClient
import com.selvoro.horizonclient.network.RestResponse
import com.selvoro.horizonclient.storage.EventsRepository
import com.selvoro.horizonclient.storage.Storage
import com.selvoro.horizonclient.ticker.ManualTicker
import java.io.IOException
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventBusTest {

    /**
     * One recorded post, with the body parsed back into JSON for the checks.
     */
    private class Post(val url: URL, val contentType: String, val body: JSONObject, val headers: Map<String, String>)

    private class FakeRestClient : RestClient {
        val posts = mutableListOf<Post>()
        var answer: () -> Int = { 200 }
        override fun get(url: URL) = throw UnsupportedOperationException()
        override fun post(url: URL, contentType: String, body: String, headers: Map<String, String>): RestResponse {
            // The answer runs before the post is recorded, so an answer that throws, as in the
            // offline case, adds nothing to posts.
            val code = answer()
            posts.add(Post(url, contentType, JSONObject(body), headers))
            return RestResponse(code, "")
        }
    }

    /**
     * Only the ready flag and the headers matter to the bus in these tests; there are no token
     * providers.
     */
    private class FakeIDManager(var ready: Boolean) : IDManager {
        override fun addTokenProvider(provider: TokenProvider) = false
        override fun removeTokenProvider(function: (TokenProvider) -> Boolean) {}
        override fun findTokenProvider(function: (TokenProvider) -> Boolean): TokenProvider? = null
        override fun toMap() = mapOf("User-Agent" to "tv")
        override fun isReady() = ready
    }

    private val memory = object : Storage<Event> {
        var saved: Collection<Event> = emptyList()
        override fun persist(data: Collection<Event>) { saved = data.toList() }
        override fun recover() = saved
    }
    private val ticker = ManualTicker()
    private val rest = FakeRestClient()
    private val ids = FakeIDManager(ready = true)
    /**
     * The repository is capped at EVENTS_BUFFER_SIZE, which the last check in the second test
     * relies on.
     */
    private val repository = EventsRepository(memory, HorizonConfig.EVENTS_BUFFER_SIZE)
    private val config = HorizonConfig("tv", "premiere", HorizonEnvironment.PRODUCTION)
    /**
     * The instance id given here must show up in every posted body.
     */
    private val bus = EventBus(ticker, repository, rest, ids, config, "instance-1")

    /**
     * The counter identifies each event, so the tests can check which events went in each batch
     * and in what order.
     */
    private fun event(n: Int) = Event("player-events", "2.1", "monitoring", "", "", mapOf("counter" to n, "path" to "/live/$n"))

    /**
     * Turns the body's actions array into a list of its objects, in order.
     */
    private fun actionsOf(post: Post) = post.body.getJSONArray("actions").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun sendsBatchesOfTenPerTickAndStopsWhenEmpty() {
        var queued = 0
        repeat(12) { n ->
            bus.enqueue(event(n), object : EventBusCallback {
                override fun onQueued() { queued++ }
                override fun onError() {}
            })
        }
        assertEquals(12, queued)

        ticker.tick()
        ticker.tick()
        // Twelve events take two ticks: counters 0 to 9 in the first post, then 10 and 11.
        assertEquals(2, rest.posts.size)
        val first = rest.posts[0]
        assertEquals("https://horizon.media.example/event/premiere", first.url.toString())
        assertEquals("application/json", first.contentType)
        assertEquals("tv", first.headers["User-Agent"])
        assertEquals("instance-1", first.body.getString("instanceId"))
        assertEquals("premiere", first.body.getString("tenant"))
        assertEquals("android", first.body.getString("clientType"))
        assertEquals((0..9).toList(), actionsOf(first).map { it.getJSONObject("properties").getInt("counter") })
        assertEquals("/live/0", actionsOf(first)[0].getJSONObject("properties").getString("path"))
        assertEquals(listOf(10, 11), actionsOf(rest.posts[1]).map { it.getJSONObject("properties").getInt("counter") })
        // Once both batches are accepted, the stored copy is empty too.
        assertTrue(memory.saved.isEmpty())

        // A tick on an empty queue posts nothing and stops the ticker.
        ticker.tick()
        assertFalse(ticker.running)
        assertEquals(2, rest.posts.size)
        // Enqueuing without a callback is enough to start the ticker again.
        bus.enqueue(event(12))
        assertTrue(ticker.running)
    }

    @Test
    fun keepsTheBatchWhenSendingFailsOrIdsAreNotReady() {
        bus.enqueue(event(0))
        ids.ready = false
        // With ids not ready, the tick does not post and the event stays queued.
        ticker.tick()
        assertTrue(rest.posts.isEmpty())

        ids.ready = true
        // A 500 and then a thrown IOException each keep the event in memory and in storage. Only
        // the 500 is recorded as a post, because the throwing answer runs before recording.
        rest.answer = { 500 }
        ticker.tick()
        rest.answer = { throw IOException("offline") }
        ticker.tick()
        assertEquals(1, repository.size())
        assertEquals(1, memory.saved.size)

        rest.answer = { 202 }
        ticker.tick()
        // Two posts: the failed 500 and the accepted 202; the 202 removes the event.
        assertEquals(2, rest.posts.size)
        assertEquals(0, repository.size())
        // The ticker keeps running after the send that emptied the queue; only a later tick that
        // finds nothing stops it.
        assertTrue(ticker.running)

        // An event that comes in while a batch is out leaves the buffer at its size once the batch is back.
        repeat(HorizonConfig.EVENTS_BUFFER_SIZE) { bus.enqueue(event(it)) }
        // The answer enqueues one more event while the batch is out, then fails, so the batch
        // comes back to a buffer that already holds the new event.
        rest.answer = { bus.enqueue(event(-1)); 500 }
        ticker.tick()
        assertEquals(HorizonConfig.EVENTS_BUFFER_SIZE, repository.size())
    }
}
