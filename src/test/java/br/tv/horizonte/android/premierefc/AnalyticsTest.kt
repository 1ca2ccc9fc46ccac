package br.tv.horizonte.android.premierefc

import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ListRow
import br.tv.horizonte.android.premierefc.commons.analytics.AnalyticsEvent
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.utils.DeviceData
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvoro.horizonclient.HorizonClient
import com.selvoro.horizonclient.bus.Bus
import com.selvoro.horizonclient.bus.EventBus
import com.selvoro.horizonclient.bus.EventBusCallback
import com.selvoro.horizonclient.callback.SendEventCallback
import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.config.HorizonEnvironment
import com.selvoro.horizonclient.dependecy.DependencyInjection
import com.selvoro.horizonclient.exceptions.HorizonClientError
import com.selvoro.horizonclient.identification.IDManager
import com.selvoro.horizonclient.identification.provider.TokenProvider
import com.selvoro.horizonclient.model.Event
import com.selvoro.horizonclient.network.RestClient
import com.selvoro.horizonclient.network.RestResponse
import com.selvoro.horizonclient.schema.JSONSchemaValidator
import com.selvoro.horizonclient.schema.Provider
import com.selvoro.horizonclient.storage.EventsRepository
import com.selvoro.horizonclient.storage.Storage
import com.selvoro.horizonclient.ticker.Ticker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.Horizon
import java.io.File
import java.net.URL

/**
 * Job 13: the app's analytics. From the start to a finished match's detail, the session start
 * and the match's screen reach Google Analytics and the session start Firebase as the app built
 * them; a video played from there opens the player, whose Horizon client sends its events to the
 * stand-in, which checks them against the schemas the client loaded, and whose activity ping
 * carries the app's device tag.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AnalyticsTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The hits the GA stand-in logged, as their parameters. */
    private fun gaHits() = ShadowLog.getLogsForTag("GAv4").map { it.msg }.filter { it.startsWith("would send hit: {") }.map { hit ->
        hit.removePrefix("would send hit: {").removeSuffix("}").split(", ").associate { it.substringBefore('=') to it.substringAfter('=') }
    }

    private fun List<Map<String, String>>.anyWith(vararg params: Pair<String, String>) = any { hit -> params.all { hit[it.first] == it.second } }

    @Test
    fun matchDetailHitsAndThePlayersHorizonEvents() {
        val tv = Tv().launch()
        tv.waitFor("the finished matches") {
            val browse = (tv.activity as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_browse_fragment) as? BrowseSupportFragment
            (browse?.adapter?.size() ?: 0) > 1 && (browse!!.adapter.get(1) as ListRow).adapter.size() > 0
        }
        tv.press("DPAD_DOWN").press("DPAD_RIGHT").press("DPAD_CENTER")
        tv.waitFor("the match detail") { tv.activity is MatchDetailActivity }
        val device = DeviceData.instance.deviceUuid
        val hits = gaHits()
        assertTrue(hits.anyWith("&t" to "screenview", "&cd" to "/jogos-encerrados/campeonato-brasileiro/fluminense-das-aguas-x-gremio-planalto"))
        assertTrue(hits.anyWith("&t" to "event", "&ec" to "sessao", "&ea" to "inicio", "&el" to "deslogado", "&cd63" to "deslogado", "&cd65" to device))
        val session = FirebaseAnalytics.getInstance(app).loggedEvents.last { it.first == "sessao" }.second
        assertEquals(listOf("deslogado", "deslogado", device, "ethernet"),
            listOf("label", "loginstatus", "deviceid", "networkinfo").map { session.getString(it) })

        tv.press("DPAD_DOWN").press("DPAD_RIGHT").press("DPAD_CENTER")
        tv.waitFor("the player's Horizon events", 40_000) { Horizon.RECEIVED.any { it.startsWith("player-environment-data 3.0 ") } }
        assertTrue(Horizon.RECEIVED.any { it.startsWith("player-environment-data 3.0 ") && "\"deviceType\":\"tv\"" in it })
        assertTrue(Horizon.RECEIVED.any { it.startsWith("watchLive {object=video:710032, ") && "gst=$device" in it })
    }

    @Test
    fun customDimensionsGoToGaAndFirebaseUnderLowerCaseNames() {
        GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.Login(LoginSource.Video,
            AnalyticsEvent.BaseLogin.LoginCustomDimensions("Ana Souza", "Titular", "Operadora São João")))
        GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.PlayerError(1002, "Sem Conexão!"))
        val hits = gaHits()
        assertTrue(hits.anyWith("&ec" to "login", "&el" to "video", "&cd61" to "Ana Souza", "&cd62" to "Titular", "&cd63" to "logado", "&cd64" to "Operadora São João"))
        assertTrue(hits.anyWith("&ec" to "player", "&ea" to "erro", "&el" to "1002-sem-conexao"))
        val events = FirebaseAnalytics.getInstance(app).loggedEvents.takeLast(2)
        assertEquals(listOf("login", "player"), events.map { it.first })
        val login = events[0].second
        assertEquals(setOf("label", "user", "profile", "loginstatus", "provider"), login.keySet())
        assertEquals("Operadora São João", login.getString("provider"))
        assertEquals("1002-sem-conexao", events[1].second.getString("label"))
    }

    @Test
    fun eventBusSendsTenEventsATickOnceIdsAreReadyAndRequeuesAFailedBatch() {
        var tick = {}
        var stopped = false
        val ticker = object : Ticker {
            override fun start(intervalInMillis: Long) {}
            override fun stop() { stopped = true }
            override fun onTick(fn: () -> Unit) { tick = fn }
        }
        var ready = false
        val ids = object : IDManager {
            override fun addTokenProvider(provider: TokenProvider) = false
            override fun removeTokenProvider(function: (TokenProvider) -> Boolean) {}
            override fun findTokenProvider(function: (TokenProvider) -> Boolean): TokenProvider? = null
            override fun toMap() = mapOf("User-Agent" to "TV")
            override fun isReady() = ready
        }
        var code = 500
        val posts = mutableListOf<JSONObject>()
        val rest = object : RestClient {
            override fun get(url: URL) = RestResponse(404, "")
            override fun post(url: URL, contentType: String, body: String, headers: Map<String, String>): RestResponse {
                assertEquals("https://horizon.media.example/event/futebol", url.toString())
                assertEquals(mapOf("User-Agent" to "TV"), headers)
                posts += JSONObject(body)
                return RestResponse(code, "")
            }
        }
        val storage = object : Storage<Event> {
            override fun persist(data: Collection<Event>) {}
            override fun recover(): Collection<Event> = emptyList()
        }
        val bus = EventBus(ticker, EventsRepository(storage, 8000), rest, ids, HorizonConfig("tv", "futebol", HorizonEnvironment.PRODUCTION))
        repeat(12) { bus.enqueue(Event("player-events", "2.1", "monitoring", "", "", mapOf("counter" to it))) }
        fun counters(post: JSONObject) = post.getJSONArray("actions").let { a -> (0 until a.length()).map { a.getJSONObject(it).getJSONObject("properties").getInt("counter") } }

        tick()
        assertEquals(0, posts.size)
        ready = true
        tick()
        code = 202
        tick()
        tick()
        assertEquals(listOf((0..9).toList(), listOf(10, 11) + (0..7), listOf(8, 9)), posts.map(::counters))
        assertEquals(listOf("futebol", "tv", "android"), listOf("tenant", "deviceGroup", "clientType").map { posts[0].getString(it) })
        assertFalse(stopped)
        tick()
        assertEquals(3, posts.size)
        assertTrue(stopped)
    }

    @Test
    fun clientRefusesEventsOffTheStandInsSchemas() {
        val entries = JSONObject(File("stubs/data/horizon-schemas.json").readText()).getJSONArray("futebol")
        val schemas = (0 until entries.length()).map { entries.getJSONObject(it) }
            .associate { "${it.getString("id")}/${it.getString("version")}" to it.getJSONObject("schema") }
        val provider = object : Provider {
            override fun getSchema(schemaId: String, version: String) = schemas["$schemaId/$version"]
        }
        val queued = mutableListOf<Event>()
        val bus = object : Bus {
            override fun enqueue(event: Event, callback: EventBusCallback?) {
                queued += event
                callback?.onQueued()
            }
        }
        val client = HorizonClient(provider, bus, JSONSchemaValidator(), DependencyInjection.provideLogger())
        val error = mapOf("playerId" to "p", "videoSessionId" to "s", "code" to "android:1016", "message" to "m", "level" to "unknown")
        val refusals = mutableListOf<String>()
        fun send(version: String, properties: Map<String, Any>) = client.send("player-errors", version, "monitoring", "", "", properties, null,
            object : SendEventCallback {
                override fun onSuccess(event: Event) {}
                override fun onFailure(event: Event, error: HorizonClientError) { refusals += error.message }
            })

        send("1.1", error)
        send("1.1", error + ("code" to 1016))
        send("1.1", error - "level")
        send("1.1", error + ("stack" to "trace"))
        send("9.9", error)
        assertEquals(1, queued.size)
        assertEquals(4, refusals.size)
        assertTrue(refusals.take(3).all { it.startsWith("event does not follow schema player-errors 1.1") })
        assertEquals("schema player-errors 9.9 is not loaded", refusals[3])
    }
}
