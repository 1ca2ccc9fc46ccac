/*
 * Drives the app through Tv, the Robolectric host, from the launcher to a finished match's detail
 * screen and checks what the screen's two rows hold, then follows a subscriber video into the
 * login dialog. A second test opens the detail screen directly for an unknown match id. Each step
 * sends keys or an intent and then polls with waitFor, because loading goes over the network in
 * real time while the main looper only moves inside Tv.wait.
 */
package br.tv.horizonte.android.premierefc

import android.content.Intent
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ListRow
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.vod.VOD
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * A finished match chosen on the main screen opens its detail card and the row of its
 * videos from the stand-in, newest first; a subscriber video chosen while signed out goes to the
 * login dialog, with the pre-login event.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MatchDetailTest {

    @Test
    fun finishedMatchShowsItsCardAndVideosAndASubscriberVideoAsksForLogin() {
        val tv = Tv().launch()
        tv.waitFor("the finished matches") {
            // The `?: 0` keeps the condition false while MainActivity or its browse fragment is
            // not there yet. The `!!` is reached only once row 1 exists.
            val browse = (tv.activity as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_browse_fragment) as? BrowseSupportFragment
            (browse?.adapter?.size() ?: 0) > 1 && (browse!!.adapter.get(1) as ListRow).adapter.size() > 0
        }
        // DOWN moves to row 1, the row just awaited. RIGHT moves to its second item and CENTER
        // opens it, so the match id asserted below depends on the order of that row.
        tv.press("DPAD_DOWN").press("DPAD_RIGHT").press("DPAD_CENTER")
        // The adapter is read again on every call because the activity on top changes. single()
        // fails if there is not exactly one MatchDetailFragment.
        fun rows() = (tv.activity as MatchDetailActivity).supportFragmentManager.fragments
            .filterIsInstance<MatchDetailFragment>().single().rowsAdapter
        // The activity is checked first so that the cast in rows() is not tried while the main
        // screen is still on top. Two rows means the card row and the videos row.
        tv.waitFor("the videos row") { tv.activity is MatchDetailActivity && rows().size() == 2 }
        val card = (rows().get(0) as ListRow).adapter.get(0) as MatchModel
        assertEquals("1003", card.matchId)
        assertEquals("Fluminense das Águas", card.homeTeam.name)
        val videos = rows().get(1) as ListRow
        assertEquals("Vídeos desse jogo", videos.headerItem.name)
        val vods = (0 until videos.adapter.size()).map { videos.adapter.get(it) as VOD }
        assertEquals(listOf("710033", "710032", "710031"), vods.map { it.mediaId })
        assertEquals(listOf("01:42:05", "06:52", "01:05"), vods.map { it.duration })
        assertEquals(listOf(false, true, true), vods.map { it.isOpenVideo })

        // DOWN moves focus from the card row to the videos row, and CENTER picks its first item,
        // 710033. That is the one video asserted above as not open, so a signed-out user is sent
        // to login.
        tv.press("DPAD_DOWN").press("DPAD_CENTER")
        tv.waitFor("the login dialog") { tv.activity is AccountDialogActivity }
        assertTrue(ShadowLog.getLogsForTag("GAv4").any { it.msg.contains("pre-login") })
    }

    @Test
    fun aMatchTheServerDoesNotKnowShowsTheError() {
        val tv = Tv()
        // No launch here, so the stack is empty. choose resolves the intent URI through the
        // package manager and starts the detail screen for id 9999 on its own.
        tv.choose(MatchDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "9999").toUri(Intent.URI_INTENT_SCHEME))
        tv.waitFor("the error") { ShadowToast.getTextOfLatestToast() == "Não foi possível carregar os lances deste jogo" }
    }
}
