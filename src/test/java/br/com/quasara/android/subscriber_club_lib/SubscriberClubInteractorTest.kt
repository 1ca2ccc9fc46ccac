/*
 * Tests how SubscriberClubInteractor.checkVote turns the service's vote check into callback
 * results or a started vote screen. Each check puts a canned response into the shared fake
 * service, builds a new interactor on the same host activity and drains the main looper before any
 * assertion. Teams and errors go into one results list in the order they arrive, so a single
 * equality check covers both what was delivered and its order.
 */
package br.com.quasara.android.subscriber_club_lib

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import br.com.quasara.android.subscriber_club_lib.api.SelectedTeam
import br.com.quasara.android.subscriber_club_lib.api.SubscriberClubSDK
import br.com.quasara.android.subscriber_club_lib.core.domain.model.VoteCheckResponse
import br.com.quasara.android.subscriber_club_lib.core.interactor.SubscriberClubInteractor
import br.com.quasara.android.subscriber_club_lib.core.presentation.tv.VoteTVActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class SubscriberClubInteractorTest {

    /**
     * The fake returns whatever voteCheck holds at call time and records each request in sent as
     * (authorization, body) pairs.
     */
    private val service = FakeTeamRegistrationService()
    private lateinit var host: ActivityController<FragmentActivity>
    /**
     * Holds both SelectedTeam results and Throwable failures, so the tests can assert kinds, count
     * and order together.
     */
    private val results = mutableListOf<Any?>()

    private val callback = object : SubscriberClubSDK.CheckVoteCallback {
        override fun onResult(result: SelectedTeam) { results.add(result) }
        override fun onFailure(error: Throwable) { results.add(error) }
    }

    @Before
    fun setUp() {
        // setup() brings the activity to resumed, which the second test needs before it can cycle
        // the same controller through pause() and resume().
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The product id given here comes back below as the "product_id" extra of the vote
        // screen's intent.
        SubscriberClubSDK.configure(host.get(), "product-x")
    }

    private fun checkVote(response: Response<VoteCheckResponse>?) {
        service.voteCheck = response
        // The token "abc" goes to the service as "Token abc", as the first test asserts.
        SubscriberClubInteractor(host.get(), service).checkVote("abc", callback)
        // Runs the pending main-looper tasks, so the callback or activity start has happened
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The first flag true means "has voted"; a null team is reported as SelectedTeam(null, null,
     * "Nenhum time").
     */
    private fun voted(team: SelectedTeam?) = Response.success(VoteCheckResponse(true, team, false, null))

    @Test
    fun userWhoVotedGetsTheTeamWithoutTheVoteScreen() {
        val team = SelectedTeam(7, "https://img.example/7.png", "Time Sete")
        checkVote(voted(team))
        checkVote(voted(null))

        // Both checks report in call order, and the second one shows the mapping of a null team to
        // the placeholder.
        assertEquals(listOf(team, SelectedTeam(null, null, "Nenhum time")), results)
        assertEquals("Token abc", service.sent.first().first)
        assertNull(shadowOf(host.get()).nextStartedActivity)
    }

    @Test
    fun userWhoHasNotVotedGetsTheVoteScreenAndThenTheVote() {
        // With the first flag false, the interactor starts VoteTVActivity and reports nothing yet.
        checkVote(Response.success(VoteCheckResponse(false, null, false, null)))

        val started = shadowOf(host.get()).nextStartedActivity
        assertEquals(VoteTVActivity::class.java.name, started.component?.className)
        assertEquals("abc", started.getStringExtra("glbId_key"))
        assertEquals("product-x", started.getStringExtra("product_id"))
        assertTrue(results.isEmpty())

        val team = SelectedTeam(3, null, "Time Três")
        // The next response is set before the host comes back; the pause/resume cycle leads to the
        // team from this response reaching the callback.
        service.voteCheck = voted(team)
        host.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Any?>(team), results)
    }

    @Test
    fun failedCheckIsReportedAsFailure() {
        // A 500 error and a null response both become failures, and neither opens the vote screen.
        checkVote(FakeTeamRegistrationService.error(500))
        checkVote(null)

        assertEquals(2, results.size)
        assertTrue(results.all { it is Throwable })
        assertNull(shadowOf(host.get()).nextStartedActivity)
    }
}
