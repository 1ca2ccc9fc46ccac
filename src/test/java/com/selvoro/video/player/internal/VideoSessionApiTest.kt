/*
 * Starts a local HTTP server whose session handler records each request's headers and JSON body,
 * then answers with whatever status and body the current test put in sessionReply. Each test
 * drives fetchVideo through the full repository. The assertions cover the request fields sent, how
 * the playlist and session reply combine into a VideoSession, which error handler each 403 code
 * selects, and how the adult flag gates loading.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.ApiClient.SessionOutcome
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.ktor.client.HttpClient
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import java.net.InetSocketAddress
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/**
 * The session client chain of ServiceFactory against a local server on a free port: playlist
 * metadata, the video session request and the error each reply is mapped to (IdPlugin turns
 * LoginRequired into 1000, PaymentRequired 1001, InternalServerError 1003, GeoFencing 1006 and
 * RestrictedStream 1007).
 */
class VideoSessionApiTest {

    private lateinit var server: HttpServer
    private lateinit var apiClient: ApiClient
    /**
     * Gets one entry per session request that reaches the server, from the retrying client and the
     * fallback alike, so a test can count calls.
     */
    private val sessionRequests = mutableListOf<Pair<Map<String, String?>, JSONObject>>()
    private var adult = false
    /**
     * Holds the status and body the session endpoint returns. Tests overwrite it before fetching
     * to produce error replies.
     */
    private var sessionReply = 200 to SESSION

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/videos/42/playlist/without_resources") { reply(it, 200, playlist(adult)) }
        server.createContext("/v2/video-session") { exchange ->
            val headers = listOf("Authorization", "X-Session-ID").associateWith { exchange.requestHeaders.getFirst(it) }
            sessionRequests += headers to JSONObject(exchange.requestBody.readBytes().decodeToString())
            reply(exchange, sessionReply.first, sessionReply.second)
        }
        server.start()
        val baseUrl = "http://127.0.0.1:${server.address.port}"
        val httpClient = HttpClient {
            // With expectSuccess off, non-2xx replies come back as responses instead of
            // exceptions, so the 403 bodies reach the error mapping.
            expectSuccess = false
            // The parser ignores JSON fields the models lack and coerces nulls and unknown enum
            // values to defaults, so the extra fixture keys do not fail decoding.
            install(JsonFeature) { serializer = KotlinxSerializer(Json { ignoreUnknownKeys = true; coerceInputValues = true }) }
        }
        // Playlist metadata comes from the retrying fetcher. The session comes from the retrying
        // client, with a plain client to the same server as fallback, so any fallback call also
        // lands in sessionRequests.
        apiClient = PlaybackSessionRepository(
            RetryingPlaylistFetcher(HttpPlaylistService(httpClient, baseUrl), Random),
            VideoSessionApiWithFallback(
                RetryingVideoSessionApi(VideoSessionClient(httpClient, baseUrl), Random),
                VideoSessionClient(httpClient, baseUrl)
            ),
            Cache(),
            VideoSourceMapper(),
            SystemTimeProvider()
        )
    }

    /**
     * A zero delay closes the server at once, and the next test binds a new one.
     */
    @After
    fun stopServer() = server.stop(0)

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        // The declared length is the byte count, not the character count. Closing the body stream
        // ends the exchange.
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * Blocks the test thread until fetchVideo completes. allowRestricted feeds showVrContent,
     * which the adult test turns on.
     */
    private fun fetch(allowRestricted: Boolean = false) = runBlocking {
        apiClient.fetchVideo(
            mediaId = 42,
            platformId = PlayerPlatform.ANDROID_TV,
            platformVersion = "33.3.0",
            drmScheme = DrmType.WIDEVINE,
            sessionId = "player-session",
            deviceId = "device-1",
            serviceId = QualityLevel.MAX,
            showVrContent = allowRestricted,
            location = null,
            authorizationToken = "glb-token",
            tokenHealthCheck = "last-session"
        )
    }

    @Test
    fun sessionIsRequestedAndMappedToTheVideoInfo() {
        val outcome = fetch() as SessionOutcome.SessionLoaded
        // single() also checks that exactly one session request was made.
        val (headers, body) = sessionRequests.single()
        // The token is sent with a Bearer prefix, and tokenHealthCheck travels as the X-Session-ID
        // header, not in the body.
        assertEquals("Bearer glb-token", headers["Authorization"])
        assertEquals("last-session", headers["X-Session-ID"])
        assertEquals("42", body.getString("video_id"))
        assertEquals("androidtv", body.getString("player_type"))
        assertEquals("widevine", body.getString("drm"))
        assertEquals("max", body.getString("max_quality_level"))
        assertEquals("player-session", body.getString("player_session"))
        // The metrics keep the raw body of each attempt. One attempt and no fallback means the
        // first try succeeded.
        assertEquals(listOf(SESSION), outcome.metrics.attempts)
        assertFalse(outcome.metrics.fallbackUsed)

        val video = outcome.session.toVideoSession()
        assertEquals(42, video.videoId)
        // The first source becomes the resource with its token, and resources lists only the other
        // source.
        assertEquals("https://cdn-a.example/42.m3u8", video.resource?.url)
        assertEquals("session-token", video.resource?.token)
        assertEquals(listOf("https://cdn-b.example/42.m3u8"), video.resources.map { it.url })
        assertTrue(video.isDrm)
        assertEquals("https://drm.example/license?device={{deviceId}}", video.drmLicenseUrl)
        // Languages are keyed by language code, with the representation values as the list.
        assertEquals(mapOf("pt" to listOf("pt-BR")), video.languages)
        // The cue point without a type is dropped.
        assertEquals(listOf("intro" to 30), video.cuepoints.map { it.type to it.time })
    }

    @Test
    fun errorsMapToTheirHandlers() {
        // Each fetch gets a 403 whose body carries one code. Every error still comes with the
        // playlist metadata for id 42. Four requests for four fetches also show that the fallback
        // client is not called.
        val errors = listOf("login-required", "user-not-authorized", "simultaneous-access-exceeded", "geo-fencing")
            .map { code ->
                sessionReply = 403 to """{"code":"$code"}"""
                (fetch() as SessionOutcome.SessionError).also { assertEquals(42L, it.metadata?.id) }.error
            }
        // In this mapping, user-not-authorized selects the payment handler and
        // simultaneous-access-exceeded selects the internal-server-error handler.
        assertTrue(errors[0] is LoginRequiredErrorHandler)
        assertTrue(errors[1] is PaymentRequiredErrorHandler)
        assertTrue(errors[2] is InternalServerErrorHandler)
        assertTrue(errors[3] is GeoFencingErrorHandler)
        // Client errors are not retried.
        assertEquals(4, sessionRequests.size)
    }

    @Test
    fun adultVideoNeedsTheRestrictedContentOption() {
        adult = true
        // Without the option the fetch ends in RestrictedStreamError, yet it still returns the
        // playlist metadata, whose isAdult follows the adult field.
        val outcome = fetch() as SessionOutcome.SessionError
        assertTrue(outcome.error is RestrictedStreamError)
        assertTrue(outcome.metadata!!.isAdult)
        // The same adult video loads once showVrContent is true.
        assertTrue(fetch(allowRestricted = true) is SessionOutcome.SessionLoaded)
    }

    private companion object {
        /**
         * The adult field is interpolated so one fixture serves both cases. The second cue point
         * has no type.
         */
        fun playlist(adult: Boolean) = """{"videos":[{"id":42,"title":"Gols da rodada","program_id":7,"program":"Resumo",
            "kind":"episode","channel_id":3,"channel":"Canal","category":"Futebol","created_at":"2024-05-01",
            "exhibited_at":"2024-05-02","duration":90000,"adult":$adult,"type":"Video",
            "cuepoints":[{"time":30,"title":"Abertura","type":"intro"},{"time":60,"title":"Sem tipo"}],
            "languages":[{"language":"pt","representations":[{"format":"hls","value":"pt-BR"}]}]}]}"""

        /**
         * Two sources in the same shape that differ only in host. The resource block turns on DRM
         * and supplies the license server template.
         */
        val SESSION = """{"sources":[
            {"cdn":"globo","pop":"gru","url_template":"https://cdn-a.example/42.m3u8","token":"session-token","dai":false,
             "asset_key":"","expiration_time":1700000000,
             "url_parts":{"scheme":"https","domain":"cdn-a.example","path":"/42.m3u8","template":"{scheme}://{domain}{path}"}},
            {"cdn":"akamai","pop":"gru","url_template":"https://cdn-b.example/42.m3u8","token":"session-token","dai":false,
             "asset_key":"","expiration_time":1700000000,
             "url_parts":{"scheme":"https","domain":"cdn-b.example","path":"/42.m3u8","template":"{scheme}://{domain}{path}"}}],
            "resource":{"drm_protection_enabled":true,"content_protection":{"server":"https://drm.example/license?device={{deviceId}}"}},
            "thumbs_preview_base_url":"https://thumbs.example/42"}"""
    }
}
