package br.tv.horizonte.android.premierefc

import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ListRow
import br.tv.horizonte.android.premierefc.commons.analytics.AnalyticsEvent
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.utils.DeviceData
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailFragment
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.Horizon

/**
 * The app's analytics. From the start to a finished match's detail, the session start
 * and the match's screen reach Google Analytics and the session start Firebase as the app built
 * them; a video played from there opens the player, whose activity ping carries the app's device
 * tag and whose Horizon client sends its events to the stand-in, which checks them against the
 * schemas the client loaded.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AnalyticsTest {

    /**
     * The application context used to get the FirebaseAnalytics instance whose loggedEvents are
     * read.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The hits the GA stand-in logged, as their parameters. */
    private fun gaHits() = ShadowLog.getLogsForTag("GAv4").map { it.msg }.filter { it.startsWith("would send hit: {") }.map { hit ->
        hit.removePrefix("would send hit: {").removeSuffix("}").split(", ").associate { it.substringBefore('=') to it.substringAfter('=') }
    }

    /**
     * True when one hit holds every given pair; a parameter that is absent reads as null and fails
     * the match.
     */
    private fun List<Map<String, String>>.anyWith(vararg params: Pair<String, String>) = any { hit -> params.all { hit[it.first] == it.second } }

    @Test
    fun matchDetailHitsAndThePlayersHorizonEvents() {
        val tv = Tv().launch()
        // Horizon.RECEIVED is read through a snapshot of its size, so horizon() sees only messages
        // that arrived after this point.
        val before = Horizon.RECEIVED.size
        fun horizon() = Horizon.RECEIVED.drop(before)
        // The second row, the finished matches, must have at least one card before the keys are
        // pressed.
        tv.waitFor("the finished matches") {
            val browse = (tv.activity as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_browse_fragment) as? BrowseSupportFragment
            (browse?.adapter?.size() ?: 0) > 1 && (browse!!.adapter.get(1) as ListRow).adapter.size() > 0
        }
        // Down to the finished row, right one card, and centre open that match's detail.
        tv.press("DPAD_DOWN").press("DPAD_RIGHT").press("DPAD_CENTER")
        // The detail is ready once its fragment has two rows; by then the screen view hit has been
        // sent.
        tv.waitFor("the match's videos") {
            (tv.activity as? MatchDetailActivity)?.supportFragmentManager?.fragments?.filterIsInstance<MatchDetailFragment>()?.singleOrNull()?.rowsAdapter?.size() == 2
        }
        // The device uuid must appear in custom dimension 65 and in Firebase's deviceid.
        val device = DeviceData.instance.deviceUuid
        val hits = gaHits()
        assertTrue(hits.anyWith("&t" to "screenview", "&cd" to "/jogos-encerrados/campeonato-brasileiro/fluminense-das-aguas-x-gremio-planalto"))
        assertTrue(hits.anyWith("&t" to "event", "&ec" to "sessao", "&ea" to "inicio", "&el" to "deslogado", "&cd63" to "deslogado", "&cd65" to device))
        // Takes the bundle of the latest "sessao" event.
        val session = FirebaseAnalytics.getInstance(app).loggedEvents.last { it.first == "sessao" }.second
        // The four parameters are read in this order: label, login status, device id and network
        // type.
        assertEquals(listOf("deslogado", "deslogado", device, "ethernet"),
            listOf("label", "loginstatus", "deviceid", "networkinfo").map { session.getString(it) })

        // Down to the videos row, right, and centre play a video.
        tv.press("DPAD_DOWN").press("DPAD_RIGHT").press("DPAD_CENTER")
        // The activity ping starts with "watch" and names video 710032 and the device tag in gst.
        tv.waitFor("the player's activity ping") { horizon().any { it.startsWith("watch") && "object=video:710032, " in it && "gst=$device" in it } }
        // Waits up to 40_000 for any message starting with "player-".
        tv.waitFor("the player's Horizon events, valid by their schemas", 40_000) { horizon().any { it.startsWith("player-") } }
    }

    @Test
    fun customDimensionsGoToGaAndFirebaseUnderLowerCaseNames() {
        // A login from video with user, profile and provider dimensions.
        GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.Login(LoginSource.Video,
            AnalyticsEvent.BaseLogin.LoginCustomDimensions("Ana Souza", "Titular", "Operadora São João")))
        // Code 1002 with "Sem Conexão!" must become the label "1002-sem-conexao": lower case,
        // accent gone, words hyphenated, joined to the code.
        GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.PlayerError(1002, "Sem Conexão!"))
        val hits = gaHits()
        // Dimension 63 reads "logado" although no login status was passed; the login event itself
        // supplies it.
        assertTrue(hits.anyWith("&ec" to "login", "&el" to "video", "&cd61" to "Ana Souza", "&cd62" to "Titular", "&cd63" to "logado", "&cd64" to "Operadora São João"))
        assertTrue(hits.anyWith("&ec" to "player", "&ea" to "erro", "&el" to "1002-sem-conexao"))
        // The last two Firebase events are these two, in the order sent.
        val events = FirebaseAnalytics.getInstance(app).loggedEvents.takeLast(2)
        assertEquals(listOf("login", "player"), events.map { it.first })
        val login = events[0].second
        // The login bundle has exactly these five keys, so the custom dimensions appear under
        // lower-case names.
        assertEquals(setOf("label", "user", "profile", "loginstatus", "provider"), login.keySet())
        assertEquals("Operadora São João", login.getString("provider"))
        assertEquals("1002-sem-conexao", events[1].second.getString("label"))
    }
}
