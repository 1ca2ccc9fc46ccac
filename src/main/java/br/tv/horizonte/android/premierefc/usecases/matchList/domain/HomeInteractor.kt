/*
 * Coordinates the home match list: it loads championship matches once, then polls live matches
 * through the scheduler and pairs each live result with a simulcast before telling its listener.
 * Live data goes from the scheduler tick to MatchListInteractor, then SimulcastInteractor, then a
 * hash comparison that reports either an update or no change. Paging requests are remembered per
 * status and championship, so one match can trigger a page load only once. The listener is held
 * through a weak reference, so reports are dropped once it is collected.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.ChampionshipListApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.MatchListApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.SimulcastApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers.SchedulerApi
import java.lang.ref.WeakReference

/**
 * Interactor responsável pelas operações do controller
 */
class HomeInteractor(
    matchApi: MatchListApi,
    championshipApi: ChampionshipListApi,
    simulcastApi: SimulcastApi,
    private val scheduler: SchedulerApi,
    simulcastPlaceholder: SimulcastModel = SimulcastModel.placeholderSimulcast()
) : SchedulerApi.Listener, MatchListInteractor.Listener {

    interface Listener {
        fun onHomeInteractorLiveMatchesUpdated(simulcastModel: SimulcastModel, matchList: List<MatchModel>)
        fun onHomeInteractorChampionshipMatchesUpdated(championshipMatches: ChampionshipMatches)
        fun onHomeInteractorDataNotChanged()
        fun onErrorToRequestData(error: Throwable)
    }

    private val matchListInteractor = MatchListInteractor(matchApi, championshipApi)
    private val simulcastInteractor = SimulcastInteractor(simulcastApi, simulcastPlaceholder)
    /**
     * Maps a status-plus-championship key to the match ids that already triggered a page load; the
     * list size sets the next page number.
     */
    private val pageController = HashMap<String, List<String>>()
    private var listener : WeakReference<Listener>? = null

    init {
        // Registering at construction means the results of startLoadingData and later scheduler
        // ticks all come back through this instance's overrides.
        scheduler.setListener(this)
        matchListInteractor.listener = WeakReference(this)
    }

    fun startLoadingData() {
        matchListInteractor.loadNextAndPreviousChampionshipMatches()
        scheduler.startSchedule(schedulerId, 0)
    }

    fun loadNextPageOfMatch(match: MatchModel) {
        val championship = match.championship
        val key = match.status.rawValue + match.championship.id
        val controller = pageController[key] ?: listOf()

        // A match that already triggered a load is ignored, so repeated calls for it don't request
        // the same page again.
        if (controller.contains(match.matchId)) {
            return
        }

        val newList = controller.plus(match.matchId)
        pageController[key] = newList
        // Page 1 comes from the initial load, so the first trigger for a key asks for page 2: ids
        // [A] give page 2, [A, B] give page 3.
        val page = newList.size + 1

        // Ended matches page backward and not-started matches page forward; any other status keeps
        // the id recorded but loads nothing.
        when (match.status) {
            MatchStatus.ended -> {
                matchListInteractor.loadPreviousMatches(championship, page)
            }
            MatchStatus.not_started -> {
                matchListInteractor.loadNextMatches(championship, page)
            }
            else -> return
        }
    }

    /**
     * Starts null, so the first combined hash always counts as a change.
     */
    private var currentResultHash: String? = null

    fun setListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    private fun onReceiveSimulcastAndLiveMatches(
        simulcastModel: SimulcastModel,
        liveMatches: List<MatchModel>,
        simulcastHash: String,
        matchListHash: String
    ) {
        // The live list and simulcast are reported together only when either hash differs from the
        // last reported pair; otherwise the listener only hears that nothing changed.
        val resultHash = matchListHash + simulcastHash
        if (resultHash != currentResultHash) {
            currentResultHash = resultHash
            listener?.get()?.onHomeInteractorLiveMatchesUpdated(simulcastModel, liveMatches)
        } else {
            listener?.get()?.onHomeInteractorDataNotChanged()
        }
    }

    companion object {
        private const val schedulerId = "MatchRequest"
    }

    override fun onSchedulerExecute(id: String) {
        // The scheduler id is not checked; every tick reloads live matches.
        matchListInteractor.loadLiveMatches()
    }

    override fun onReceiveLive(result: List<MatchModel>, resultHash: String) {
        // The live list and its hash are captured in the callback so they can be reported together
        // once the simulcast arrives.
        simulcastInteractor.loadSimulcast(simulcastInteractorCallback(
            resultHash,
            result))
    }

    override fun onReceiveChampionshipMatches(result: ChampionshipMatches) {
        listener?.get()?.onHomeInteractorChampionshipMatchesUpdated(result)
    }

    override fun onError(e: Throwable) {
        listener?.get()?.onErrorToRequestData(e)
    }

    private fun simulcastInteractorCallback(
        matchListHash: String,
        liveMatches: List<MatchModel>
    ): SimulcastInteractor.Callback {
        return object : SimulcastInteractor.Callback {
            override fun onReceiveSimulcast(simulcast: SimulcastModel, resultHash: String) {
                onReceiveSimulcastAndLiveMatches(simulcast, liveMatches, resultHash, matchListHash)
            }
            override fun onError(e: Throwable) {
                // A simulcast error is not passed on: the placeholder is reported with an empty
                // hash, so the combined hash is just the match list hash.
                onReceiveSimulcast(simulcastInteractor.placeholderSimulcast, "")
            }
        }
    }
}
