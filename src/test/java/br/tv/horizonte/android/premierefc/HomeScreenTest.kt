package br.tv.horizonte.android.premierefc

import android.content.Intent
import android.media.tv.TvContract
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipDataMapper
import br.tv.horizonte.android.premierefc.leanback.watchNext.services.AddWatchNextService
import br.tv.horizonte.android.premierefc.leanback.watchNext.services.DeleteWatchNextService
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import br.tv.horizonte.android.premierefc.usecases.player.Media
import com.selvoro.video.player.androidtv.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files

/**
 * The TV's home screen: after boot the recommendation alarm's service posts the
 * stand-in's live matches as cards (later the finished ones) that open their screen; install
 * writes the app's channel with its program, and the recommended matches half an hour later, once
 * however often the job runs; a
 * video stopped part-way shows in Watch Next, resumes from there, and is removed when finished.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HomeScreenTest {

    @After
    fun restoreData() {
        System.clearProperty("standin.data")
    }

    private fun Tv.lines() = home().map { it.first.substringBefore(" | ") }

    @Test
    fun bootPostsTheRecommendedMatchesAsCardsThatOpenTheirScreen() {
        val tv = Tv().broadcast(Intent.ACTION_BOOT_COMPLETED)
        tv.waitFor("the live cards") { tv.home().size == 2 }
        assertEquals(listOf("card 1001: Atlético Serrano x Botafogo do Vale", "card 1002: Cruzeiro do Litoral x Esporte Clube Ribeira"), tv.lines())
        assertTrue(tv.home().none { "thumbnail null" in it.first })
        tv.choose(tv.home()[0].second).waitFor("the login dialog") { tv.activity is AccountDialogActivity }
        assertEquals("2752761", (tv.activity!!.intent.getSerializableExtra("MEDIA_TO_PLAY_EXTRA") as MediaMessage).mediaId)

        // The live matches end: an hour later the live cards are gone and finished matches shown.
        val dir = Files.createTempDirectory("standin").toFile()
        File("stubs/data").copyRecursively(dir)
        File(dir, "matches.json").run { writeText(readText().replace("\"live\"", "\"ended\"")) }
        System.setProperty("standin.data", dir.path)
        tv.wait(3_600_000, 60_000).waitFor("the finished cards") { tv.home().size == 3 && tv.home().none { "live_match" in it.first } }
        assertEquals(listOf("card 1016", "card 1017", "card 1018"), tv.lines().map { it.substringBefore(':') }.sorted())
        tv.choose(tv.home()[0].second).waitFor("the match detail") { tv.activity is MatchDetailActivity }
    }

    @Test
    fun installWritesTheChannelWithItsProgramsThatOpenTheirScreen() {
        val tv = Tv().broadcast(TvContract.ACTION_INITIALIZE_PROGRAMS)
        tv.waitFor("the channel") { tv.home().size == 2 }
        assertEquals(
            listOf("channel Canal de Futebol -> premiere://br.tv.horizonte.android.premierefc/main",
                "  program Canal 24h | null | poster https://cdn.example/images/channel-24h.png -> premiere://br.tv.horizonte.android.premierefc/simulcast"),
            tv.home().map { it.first }
        )
        tv.wait(1_800_000, 60_000).waitFor("the matches") { tv.home().size == 4 }
        assertEquals("  program Atlético Serrano x Botafogo do Vale", tv.lines()[2])
        // Two more runs of the periodic job leave each match in the channel once.
        val lines = tv.lines()
        tv.wait(3_600_000, 60_000).also { Thread.sleep(2000) }.wait(2000)
        assertEquals(lines, tv.lines())
        tv.choose(tv.home()[1].second).waitFor("the login dialog") { tv.activity is AccountDialogActivity }
        assertEquals("PremiereSimulcast", (tv.activity!!.intent.getSerializableExtra("MEDIA_TO_PLAY_EXTRA") as MediaMessage).type)
    }

    @Test
    fun videoStoppedPartWayIsInWatchNextAndResumesThere() {
        val tv = Tv()
        val app = RuntimeEnvironment.getApplication()
        val media = Media(MediaMessage("PremiereVOD", "710031", null, "710031", true), "Gol do Fluminense das Águas", "", "")
        // What the player's Watch Next plug-in schedules when the video stops part-way, then when it ends.
        AddWatchNextService.scheduleAddWatchNextRequest(app, ClipDataMapper.fromMediaAndPlaybackTime(media, 65_000, 20_000))
        tv.waitFor("the Watch Next program") { tv.home().size == 1 }
        assertEquals("watch next Gol do Fluminense das Águas", tv.lines()[0])
        tv.choose(tv.home()[0].second).waitFor("the player") { tv.activity is PlayerActivity }
        @Suppress("UNCHECKED_CAST")
        val options = tv.activity!!.intent.getSerializableExtra("OPTIONALS") as Map<String, Any>
        assertEquals(20_000L, options["startAt"])
        DeleteWatchNextService.scheduleDeleteWatchNextRequest(app, "710031")
        tv.waitFor("Watch Next emptied") { tv.home().isEmpty() }
    }
}
