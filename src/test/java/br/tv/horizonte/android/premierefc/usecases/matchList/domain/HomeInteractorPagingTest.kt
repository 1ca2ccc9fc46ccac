/*
 * Records the page requests HomeInteractor makes when loadNextPageOfMatch is called with a row's
 * card. The MatchListApi only logs calls, and the championship, simulcast and scheduler stubs do
 * nothing. Each call is expected to add at most one request, written as direction, championship id
 * and page. The final list therefore shows the whole paging sequence in call order.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain

import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.domain.match.TeamModel
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.ChampionshipListApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.MatchListApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.SimulcastApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers.SchedulerApi
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Focusing the last card of a row asks for that row's next page once per card: pages are counted
 * per championship and status, ended rows page backwards, upcoming rows forwards, live never.
 */
class HomeInteractorPagingTest {

    private val requests = mutableListOf<String>()

    /**
     * No callback is ever invoked, so no page arrives and the page counts come only from the
     * requests made.
     */
    private val matchApi = object : MatchListApi {
        override fun getPreviousMatches(championship: Championship, page: Int, callback: MatchListApi.Callback) {
            requests.add("previous ${championship.id} $page")
        }

        override fun getNextMatches(championship: Championship, page: Int, callback: MatchListApi.Callback) {
            requests.add("next ${championship.id} $page")
        }

        override fun getLiveMatches(page: Int, callback: MatchListApi.Callback) {
            requests.add("live $page")
        }
    }

    private val interactor = HomeInteractor(
        matchApi,
        object : ChampionshipListApi {
            override fun getChampionships(callback: ChampionshipListApi.Callback) {}
        },
        object : SimulcastApi {
            override fun getSimulcast(callback: SimulcastApi.Callback) {}
        },
        object : SchedulerApi() {
            override fun startSchedule(id: String, delay: Long) {}
            override fun stopSchedule() {}
        }
    )

    private val brasileiro = Championship("Campeonato Brasileiro", 1)
    private val copa = Championship("Copa", 2)

    /**
     * Only id, status and championship vary. The same team on both sides and the current date are
     * enough for paging.
     */
    private fun match(id: String, status: MatchStatus, championship: Championship): MatchModel {
        val team = TeamModel("Time", "", "", "TIM")
        return MatchModel(status, "", id, null, "", Date(), championship, "", null, team, team, null, null)
    }

    @Test
    fun lastCardOfARowRequestsTheRowsNextPage() {
        // Card 10 (ended) asks for previous page 2 of championship 1, and the same card again asks
        // for nothing. Card 11 then asks for page 3. The upcoming card has its own counter and
        // asks for next page 2. Copa's ended card starts at page 2 of championship 2, and the live
        // card adds no request.
        interactor.loadNextPageOfMatch(match("10", MatchStatus.ended, brasileiro))
        interactor.loadNextPageOfMatch(match("10", MatchStatus.ended, brasileiro))
        interactor.loadNextPageOfMatch(match("11", MatchStatus.ended, brasileiro))
        interactor.loadNextPageOfMatch(match("20", MatchStatus.not_started, brasileiro))
        interactor.loadNextPageOfMatch(match("30", MatchStatus.ended, copa))
        interactor.loadNextPageOfMatch(match("40", MatchStatus.live, copa))

        assertEquals(listOf("previous 1 2", "previous 1 3", "next 1 2", "previous 2 2"), requests)
    }
}
