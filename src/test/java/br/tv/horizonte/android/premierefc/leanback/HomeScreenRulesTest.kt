/*
 * Checks, on Robolectric, the rules behind the TV home screen: which deep-link URIs are accepted
 * and which screen each opens, which matches are recommended, how recommendations become channel
 * programs, and how a server match with no status is read. The dispatch helper turns a URI into
 * one line of text, the screen name followed by its extras, so each case compares against a single
 * string. The program test reuses that helper to check the URIs the mapper writes. The recommend
 * helper wires GetRecommendedMatchesInteractor to inline executors and fixed repositories, so the
 * answer is ready as soon as getRecommendations returns.
 */
package br.tv.horizonte.android.premierefc.leanback

import android.graphics.Bitmap
import android.net.Uri
import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.domain.match.TeamModel
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchMedia
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRest
import br.tv.horizonte.android.premierefc.leanback.channels.data.ProgramMapper
import br.tv.horizonte.android.premierefc.leanback.channels.domain.Program
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.leanback.recommendations.data.UriValidator
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.MatchesRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.TeamPollRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.UserRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.Interactor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.InteractorExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesCallback
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.MatchRecommendation
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.RecommendationViewModel
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.dispatch.DispatchIntentFactory
import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipData
import br.tv.horizonte.android.premierefc.usecases.player.Media
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The rules under the home screen's parts: which URIs the dispatcher accepts and the screen each
 * path opens, which matches are recommended, the channel programs made of them, and how a match
 * from the server is read.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenRulesTest {

    /**
     * Derived values follow the id: for id 9 the thumbnail ends in 90.jpg, the media id is 90, the
     * match id is "9" and the start is 9000 ms after the epoch. The third MatchMedia argument is
     * the negation of open, and the program test expects open = true to map to FREE.
     */
    private fun match(id: Int, status: MatchStatus, home: String = "Casa", open: Boolean = false) = MatchModel(
        status, "https://s03.video.glbimg.com/320x180/${id * 10}.jpg", "$id", MatchMedia(id * 10, 6760, !open), "Arena",
        Date(1_000L * id), Championship("Brasileiro", 1), "", null, TeamModel(home, "", "", home), TeamModel("Fora", "", "", "FOR"), null, null
    )

    /** The screen the dispatcher opens for the URI (the last of the task's intents), or null when it refuses the URI. */
    private fun dispatch(uri: String, clip: ClipData? = null): String? {
        // A URI the validator refuses returns null without reaching the factory, so every expected
        // null in these tests means a refusal.
        if (!UriValidator().isValid(uri)) return null
        // Only the last intent of the task is read, so no screen that may be stacked below it is
        // checked.
        val intent = shadowOf(DispatchIntentFactory.from(Uri.parse(uri), RuntimeEnvironment.getApplication(), clip)).savedIntents.last()
        // Parts are joined in order, and listOfNotNull drops the absent ones. "MainActivity"
        // stands alone, a match detail adds match_id, and the player adds the media id, the clip
        // position when one was given, and the open flag. The open flag is read only when a Media
        // extra exists, so other screens get no stray "false".
        val media = intent.getSerializableExtra("PlayerTvOptionsMediaId") as Media?
        return listOfNotNull(intent.component!!.shortClassName.substringAfterLast('.'), intent.getStringExtra("match_id"),
            media?.mediaMessage?.mediaId, media?.position, media?.let { intent.getBooleanExtra("PlayerTvOptionsMediaIsOpen", false) }).joinToString(" ")
    }

    @Test
    fun dispatchedUrisOpenTheirScreen() {
        val base = "premiere://br.tv.horizonte.android.premierefc"
        // Going by the expected results, the second field (1001) becomes the detail screen's
        // match_id, the fourth (2752761) becomes the player's media id, and the fifth is the open
        // flag.
        val message = "Match|1001|6760|2752761|false"
        assertEquals("PlayerTvActivity 2752761 false", dispatch("content://br.tv.horizonte.android.premierefc/live_match/$message"))
        assertEquals("MatchDetailActivity 1001", dispatch("content://br.tv.horizonte.android.premierefc/match/$message"))
        assertEquals("PlayerTvActivity 710031 true", dispatch("$base/vod/PremiereVOD|710031|null|710031|true"))
        // With a clip, the player also gets the clip's position, 20000 here. The same URI without
        // a clip, in the previous assertion, has no position part.
        val clip = ClipData("710031", "710031", 65_000, 20_000, "Gol", "", "", MediaMessage("PremiereVOD", "710031", null, "710031", true))
        assertEquals("PlayerTvActivity 710031 20000 true", dispatch("$base/vod/PremiereVOD|710031|null|710031|true", clip))
        // The simulcast path needs no message and still opens the player with a media id.
        assertEquals("PlayerTvActivity 6082049 false", dispatch("$base/simulcast"))
        assertEquals("MainActivity", dispatch("$base/main"))
        // A match path whose message does not parse falls back to the main screen instead of being
        // refused.
        assertEquals("MainActivity", dispatch("$base/match/not-a-message"))
        // A live_match path with no message, an unknown path and another host are all refused by
        // the validator.
        assertEquals(listOf(null, null, null), listOf("$base/live_match", "$base/other/$message", "premiere://other/main").map { dispatch(it) })
    }

    private fun recommend(live: List<MatchModel>, finished: List<MatchModel>, token: String?, votedTeam: String?): List<String>? {
        var result: List<String>? = null
        // Both the executor and the main thread run the work inline, so onSuccess has either fired
        // or not by the time getRecommendations returns, and result can be read at once.
        GetRecommendedMatchesInteractor(
            object : InteractorExecutor { override fun run(interactor: Interactor) = interactor.run() },
            object : MainThread { override fun post(runnable: Runnable) = runnable.run() },
            object : MatchesRepository {
                override fun getLiveMatches() = live
                // This repository ignores teamName and always returns every finished match, so any
                // narrowing to the voted team is done by the interactor itself.
                override fun getFinishedMatches(teamName: String?) = finished
            },
            object : UserRepository {
                // The user counts as logged in exactly when a token is given. The null-token case
                // below expects the vote to be ignored.
                override fun isUserLogged() = token != null
                override fun getToken() = token
            },
            object : TeamPollRepository { override fun getTeamVotedBy(userToken: String) = votedTeam }
        ).getRecommendations(object : GetRecommendedMatchesCallback {
            override fun onSuccess(recommendations: List<MatchRecommendation>) {
                result = recommendations.map { it.match.matchId + if (it.isLive) " live" else "" }
            }

            // Failures are dropped, so result stays null both on failure and when onSuccess is
            // never called.
            override fun onFailure(throwable: Throwable) {}
        })
        return result
    }

    @Test
    fun recommendedAreTheLiveMatchesElseTheVotedTeamsElseAllFinishedAtMostThree() {
        // Matches 1 to 5 have all ended, and only match 4 has "Votado" as its home team.
        val finished = (1..5).map { match(it, MatchStatus.ended, home = if (it == 4) "Votado" else "Casa") }
        // A live match wins over both the vote and the finished matches. Voting for "Votado"
        // narrows the list to match 4. A team with no match, or no sign-in, gives the first three
        // of the five. Nothing at all gives null.
        assertEquals(listOf("9 live"), recommend(listOf(match(9, MatchStatus.live)), finished, "token", "Votado"))
        assertEquals(listOf("4"), recommend(emptyList(), finished, "token", "Votado"))
        assertEquals(listOf("1", "2", "3"), recommend(emptyList(), finished, "token", "Nenhum"))
        assertEquals(listOf("1", "2", "3"), recommend(emptyList(), finished, null, "Votado"))
        assertEquals(null, recommend(emptyList(), emptyList(), null, null))
    }

    @Test
    fun aMatchFromTheServerWithNoStatusCountsAsNotStarted() {
        // Only id is set and every other field keeps MatchModelRest's default, so a missing status
        // maps to not_started.
        assertEquals(MatchStatus.not_started, MatchModel.fromRestModel(MatchModelRest(id = 7), null).status)
    }

    @Test
    fun recommendationsMapToChannelProgramsThatOpenTheirMatch() {
        // A 1×1 bitmap is enough here, since no assertion reads the image.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val programs = ProgramMapper.map(listOf(
            RecommendationViewModel(9, "Casa x Fora", "Sábado", match(9, MatchStatus.live), bitmap, isLive = true),
            RecommendationViewModel(1, "Casa x Fora", "Domingo", match(1, MatchStatus.ended, open = true), bitmap, isLive = false)
        ))
        // The live match's program opens the player with media 90, not open. The finished, open
        // match's program opens its detail screen with id 1.
        assertEquals(listOf("PlayerTvActivity 90 false", "MatchDetailActivity 1"), programs.map { dispatch(it.uri.toString()) })
        assertEquals(listOf("9", "1"), programs.map { it.internalId })
        assertEquals(listOf("Casa x Fora"), programs.map { it.title }.distinct())
        assertEquals(listOf(Program.Availability.PAID_CONTENT, Program.Availability.FREE), programs.map { it.availability })
        assertEquals(listOf(true, false), programs.map { it.isLive })
        // Start times come from Date(1_000L * id), giving 9000 ms and 1000 ms after the epoch.
        assertEquals(listOf(9_000L, 1_000L), programs.map { it.startTimeUTC })
        assertEquals("https://s03.video.glbimg.com/320x180/90.jpg", programs[0].posterArtUri.toString())
    }
}
