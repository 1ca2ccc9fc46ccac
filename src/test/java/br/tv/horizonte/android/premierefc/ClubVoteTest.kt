package br.tv.horizonte.android.premierefc

import android.view.View
import androidx.leanback.app.BrowseSupportFragment
import br.tv.horizonte.android.premierefc.main.MainActivity
import com.selvoro.video.player.androidtv.PlayerActivity
import io.meltaria.player.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * Signed in: a user with the product who has not voted chooses a live match; the
 * club's team grid comes first, the team chosen is confirmed (on a step that the system brought
 * back too) and recorded, and the match plays;
 * the next play goes straight to the player.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ClubVoteTest {

    private fun Tv.liveMatch(): Tv {
        waitFor("the main screen") { activity is MainActivity }
        listOf("DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_UP", "DPAD_CENTER").forEach { press(it) }
        return this
    }

    @Test
    fun firstLiveMatchAsksForTheTeamThenPlaysAndTheNextPlaySkipsTheGrid() {
        val tv = Tv().launch()
        // All six rows first: a championship row that comes later moves the focus away from the account row.
        tv.waitFor("the account row") {
            val browse = (tv.activity as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_browse_fragment) as? BrowseSupportFragment
            browse?.adapter?.size() == 6 && "Conta" in tv.texts()
        }
        listOf("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER").forEach { tv.press(it) }
        assertEquals(200, tv.activate("carla@example.com", "campo2026"))
        tv.waitFor("the signed-in account row") { tv.activity is MainActivity && "Perfil" in tv.texts() }

        tv.liveMatch().waitFor("the team grid") { tv.activity?.javaClass?.simpleName == "VoteTVActivity" && "Atlético Serrano" in tv.texts() }
        tv.press("DPAD_CENTER").waitFor("the confirmation with the badge") { "Confirmar" in tv.texts() }
        tv.restore().waitFor("the confirmation brought back") { "Confirmar" in tv.texts() }
        // The grid under the step, filled as the screen came back, took the focus: it goes back to the step's actions.
        tv.activity!!.findViewById<View>(androidx.leanback.R.id.guidedactions_list).requestFocus()
        tv.press("DPAD_CENTER").waitFor("the player") { tv.activity is PlayerActivity }
        assertTrue("POST https://search-teams-api.example/v2/vote/ -> 201" in StandInServer.LOG)
        val player = (tv.activity as PlayerActivity).player!!
        tv.waitFor("the live match playing") { player.state == Player.State.PLAYING }
        assertTrue(StandInServer.LOG.any { it.startsWith("GET https://media.streaming.example/2752761") })

        // Back hides the controls if they show, then leaves the player.
        if (tv.press("BACK").wait(2000).activity !is MainActivity) tv.press("BACK")
        tv.liveMatch().waitFor("the player again") {
            check(tv.activity?.javaClass?.simpleName != "VoteTVActivity") { "the grid again" }
            tv.activity is PlayerActivity
        }
        // the player is left, so that its playback ends with the test
        tv.waitFor("the playback again") { (tv.activity as PlayerActivity).player?.state == Player.State.PLAYING }
        if (tv.press("BACK").wait(2000).activity !is MainActivity) tv.press("BACK")
        tv.waitFor("the main screen") { tv.activity is MainActivity }
    }
}
