/*
 * Exercises the device cross-login service against an HTTP server run in the test process. The
 * server answers a login request with a fixed user code and token, replays queued statuses for
 * each auth-with-token poll, and serves a user profile. The server is started before each test and
 * stopped after it. Results arrive through callbacks on other threads, so the tests wait on
 * latches, and requests records what each handler saw, in order, for the checks on paths, bodies
 * and headers.
 */
package com.selvoro.globoid.crossauth

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthToken
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthTokenStatus
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdCrossAuth

/** Talks to a local server on Environment.MOCK's host (localhost:7089). */
class CrossAuthServiceTest {

    /**
     * Status and body for each successive poll, taken front first; a poll that finds the queue
     * empty throws inside its handler, so each login must queue one reply per poll it makes.
     */
    private val loginReplies = ArrayDeque<Pair<Int, String>>()
    /**
     * Synchronized because the handlers append on the server's thread while the test thread reads
     * it.
     */
    private val requests = java.util.Collections.synchronizedList(mutableListOf<String>())
    private lateinit var server: HttpServer
    /**
     * JUnit builds a new instance per test, so this storage starts empty in each test and holds
     * only the glbid that test's login saved.
     */
    private val storage = StaticGlbidStorage()

    /**
     * Every discovery operation does nothing, so the tests exercise only the HTTP path.
     */
    private val noDiscovery = object : AuthTokenAutoDiscover {
        override fun registerService(productName: String, authToken: CrossAuthToken, serviceId: Int) = Unit
        override fun unregisterService() = Unit
        override fun waitForService(callback: (productName: String, userCode: String, serviceId: Int) -> Unit) = Unit
        override fun stopWaitingForService() = Unit
    }
    private val service = CrossAuthService(StaticDeviceInfoProvider("Sala", 30), BlockingTimeHandler(), noDiscovery, storage)
        .apply { environment = Environment.MOCK }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        // A length of -1 tells HttpServer there is no body, which the empty 401, 404 and 500
        // replies need; a length of 0 would mean a chunked body instead.
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("localhost", 7089), 0)
        server.createContext("/api/device/request-login/for/") { ex ->
            requests += ex.requestURI.path + " " + ex.requestBody.readBytes().decodeToString()
            reply(ex, 200, """{"user_code":"ABC123","token":"t-1"}""")
        }
        server.createContext("/api/device/auth-with-token/for/") { ex ->
            requests += ex.requestURI.path
            // The deque itself is the lock, which serializes removal with addAll on the test
            // thread.
            val (code, body) = synchronized(loginReplies) { loginReplies.removeFirst() }
            reply(ex, code, body)
        }
        server.createContext("/api/user") { ex ->
            requests += "user " + ex.requestHeaders.getFirst("glbId")
            reply(ex, 200, """{"name":"Ana","email":"ana@example.com","glbId":"glb-9"}""")
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Queues the replies, then logs in for device code 6589 with a pending token carrying the code
     * and token the server issues, and waits up to 10 s for the single callback. The latch also
     * makes the callback thread's write to result visible to the test thread.
     */
    private fun login(vararg replies: Pair<Int, String>): Pair<GloboIdAuthToken?, Exception?> {
        loginReplies.addAll(replies)
        val done = CountDownLatch(1)
        var result: Pair<GloboIdAuthToken?, Exception?> = null to null
        val pending = GloboIdAuthToken(null, GloboIdAuthTokenStatus.PENDING, "t-1", "ABC123")
        GloboIdCrossAuth(service).login("6589", pending) { token, e -> result = token to e; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun requestAuthTokenSendsDeviceAndReadsCode() {
        val done = CountDownLatch(1)
        var token: CrossAuthToken? = null
        service.requestAuthToken("6589", "App") { t, _ -> token = t; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(CrossAuthToken("ABC123", "t-1", null, CrossAuthStatus.PENDING), token)
        // The device name comes from the device info provider, the product name from the call, and
        // the device code ends the path.
        assertEquals("""/api/device/request-login/for/6589 {"product_name":"App","device_name":"Sala"}""", requests.single())
    }

    @Test
    fun pollsWhile401ThenAuthenticatesAndStoresGlbid() {
        // Two 401s keep the login polling; the 201 carrying a glbid ends it, after which the
        // profile is fetched with that glbid as a header and the glbid is saved.
        val (token, error) = login(401 to "", 401 to "", 201 to """{"glbid":"glb-9"}""")
        assertNull(error)
        assertEquals(GloboIdAuthTokenStatus.AUTHENTICATED, token?.status)
        assertEquals("glb-9", token?.user?.glbID)
        assertEquals("Ana", token?.user?.name)
        assertEquals("glb-9", storage.get("glbid"))
        // Exactly three polls, then one profile request, so polling stops at the first 201.
        assertEquals(List(3) { "/api/device/auth-with-token/for/6589" } + "user glb-9", requests)
    }

    @Test
    fun expiredOnNotFoundAndErrorOnOtherCodes() {
        // A 404 ends polling with an EXPIRED token that keeps the user code, has no user and
        // carries no error.
        val (expired, noError) = login(404 to "")
        assertEquals(GloboIdAuthTokenStatus.EXPIRED, expired?.status)
        assertEquals("ABC123", expired?.userCode)
        assertNull(expired?.user)
        assertNull(noError)

        // Any other status fails with UnexpectedResponseException, and so does a success whose
        // glbid is empty.
        assertTrue(login(500 to "").second is UnexpectedResponseException)
        assertTrue(login(200 to """{"glbid":""}""").second is UnexpectedResponseException)
        // Neither failing login stored a glbid.
        assertNull(storage.get("glbid"))
    }
}
