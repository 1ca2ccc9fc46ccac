package br.tv.horizonte.android.premierefc

import android.view.View
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ListRow
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import com.selvoro.video.player.androidtv.PlayerActivity
import io.meltaria.player.Player
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * An open video of a match's videos row opens the player over the app; the stand-in's
 * video session points it at the stand-in's media, which plays under the TV controls; the keys
 * pause and play it, open the audio and subtitle choice and seek it, and Back returns to the match.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayerTest {

    @Test
    fun openVideoPlaysUnderTheTvControlsAndBackReturnsToTheMatch() {
        val tv = Tv().launch()
        tv.waitFor("the finished matches") {
            val browse = (tv.activity as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_browse_fragment) as? BrowseSupportFragment
            (browse?.adapter?.size() ?: 0) > 1 && (browse!!.adapter.get(1) as ListRow).adapter.size() > 0
        }
        tv.press("DPAD_DOWN").press("DPAD_RIGHT").press("DPAD_CENTER")
        tv.waitFor("the match") { tv.activity is MatchDetailActivity }.wait(3000)
        tv.press("DPAD_DOWN").press("DPAD_RIGHT").press("DPAD_CENTER")
        tv.waitFor("the player") { tv.activity is PlayerActivity }
        val player = (tv.activity as PlayerActivity).player!!
        tv.waitFor("the media playing") { player.state == Player.State.PLAYING && player.position > 6 }
        assertTrue("GET https://media.streaming.example/710032.mkv -> 200" in StandInServer.LOG)
        fun focused() = tv.activity?.window?.decorView?.findFocus()?.id

        // A key the controls took while hiding or showing is pressed again, as a person would.
        fun pressFor(what: String, condition: () -> Boolean) {
            repeat(3) { if (!condition()) runCatching { tv.press("DPAD_CENTER").waitFor(what, 5_000, condition) } }
            tv.waitFor(what, 1_000, condition)
        }
        pressFor("the controls") { focused() == R.id.tv_play_pause_button }
        pressFor("the pause") { player.state == Player.State.PAUSED }
        // playing again, or waiting for the stand-in's media when the position ran ahead of it
        pressFor("the play") { player.state == Player.State.PLAYING || player.state == Player.State.STALLING }
        tv.press("DPAD_RIGHT").press("DPAD_CENTER").waitFor("the audio and subtitle choice") {
            tv.activity!!.findViewById<View>(R.id.tv_audio_modal_plugin)?.isShown == true
        }
        // the choice and the controls close; with the controls hidden DPAD_LEFT seeks back 10 s
        tv.press("BACK").wait(1000)
        val position = player.position
        tv.press("DPAD_LEFT")
        tv.waitFor("the quick seek back") { player.position < position }
        tv.press("BACK")
        tv.waitFor("the match") { tv.activity is MatchDetailActivity }
    }
}
