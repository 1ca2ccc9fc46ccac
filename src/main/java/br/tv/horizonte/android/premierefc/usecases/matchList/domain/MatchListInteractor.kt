/*
 * Fetches matches from the APIs, keeps per-championship match lists in memory and reports results
 * to a weakly held listener. Loading begins with the championship list: each championship gets the
 * first page of its next and previous matches, stored with its index as order position. Later page
 * loads merge into the stored entry by match id, and live matches are gathered across every page
 * before a hash is built and sent.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain

import android.util.Log
import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.ChampionshipListApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.api.MatchListApi
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers.MatchHashBuilder
import java.lang.ref.WeakReference

// TODO: precisa de uma revisão.
//  Não está muito boa a implementação,
//  talvez seja melhor fazer uma classe de entidade para armazenar a resposta da API e não ter esse monte de listas separadas.
/**
 * Interator para organizar os dados das partidas que serão mostrados
 */
class MatchListInteractor (
    internal val matchListApi: MatchListApi,
    private val championshipApi: ChampionshipListApi
){

    /**
     * Held weakly; once the referent is collected, reports are silently skipped.
     */
    var listener : WeakReference<Listener>? = null

    interface Listener {
        fun onReceiveLive(result: List<MatchModel>, resultHash: String)
        fun onReceiveChampionshipMatches(result: ChampionshipMatches)
        fun onError(e: Throwable)
    }

    companion object {
        private const val FIRST_PAGE = 1
    }

    /**
     * Entries are looked up by championship id; a later result for a stored championship replaces
     * its entry in place.
     */
    private val championshipMatches  : MutableList<ChampionshipMatches> = mutableListOf()

    fun loadNextAndPreviousChampionshipMatches() {
        championshipApi.getChampionships(championshipApiCallback())
    }

    fun loadLiveMatches() {
        matchListApi.getLiveMatches(FIRST_PAGE, matchListLiveApiCallback(FIRST_PAGE, listOf()))
    }

    fun loadNextMatches(championship: Championship, page: Int) {
        // A championship not yet stored falls back to order position 0.
        val championshipOrderPosition = championshipMatchesFromId(championship.id)?.orderPosition ?: 0
        matchListApi.getNextMatches(championship, page, matchListByChampionshipApiCallback(championshipOrderPosition, championship))
    }

    fun loadPreviousMatches(championship: Championship, page: Int) {
        val championshipOrderPosition = championshipMatchesFromId(championship.id)?.orderPosition ?: 0
        matchListApi.getPreviousMatches(championship, page, matchListByChampionshipApiCallback(championshipOrderPosition, championship))
    }

    //// Privates
    private fun championshipMatchesFromId(id: Int): ChampionshipMatches? = championshipMatches.firstOrNull{
        it.championship.id == id
    }

    private fun onMatchListByChampionshipApiSuccess(
        orderPosition: Int,
        championship: Championship,
        result: List<MatchModel>
    ) {
        val thisCondition = championshipMatchesFromId(championship.id)
        val thisMatch = thisCondition?.matches ?: listOf();
        // Merges by match id: stored matches whose id appears in the new page are dropped and the
        // new versions appended, so stored [1, 2] plus result [2, 3] gives [1, 2, 3] with 2 taken
        // from the result.
        val oldMatches = thisMatch.filter { match -> result.none { it.matchId == match.matchId } }
        val newMatches = oldMatches.plus(result);
        val championshipMatches = ChampionshipMatches(orderPosition, championship, newMatches)

        thisCondition?.let {
            // Replacing at the found index keeps the championship's place in the list.
            val index = this.championshipMatches.indexOf(it)
            this.championshipMatches.set(index, championshipMatches) ?: this.championshipMatches.add(championshipMatches)
        } ?: this.championshipMatches.add(championshipMatches)


        // The listener receives the merged list, not just the newly loaded page.
        listener?.get()?.onReceiveChampionshipMatches(championshipMatches)
    }

    internal fun onMatchListByLiveApiSuccess(result: List<MatchModel>) {
        // The hash covers the whole gathered list, which lets HomeInteractor spot polls whose data
        // did not change.
        val liveHash = MatchHashBuilder().setMatchList(result).build()
        listener?.get()?.onReceiveLive(result, liveHash)
    }

    private fun matchListByChampionshipApiCallback(orderPosition: Int, championship: Championship) : MatchListApi.Callback {
        return object : MatchListApi.Callback {
            override fun onSuccess(result: List<MatchModel>, hasNextPage: Boolean) {
                onMatchListByChampionshipApiSuccess(orderPosition, championship, result)
            }
            override fun onFailure(error: Throwable) {
                // Failures of championship page loads are only logged; the listener is not told.
                Log.d("MatchListApi.Callback", "onFailure ${error.message ?: "no message"}")
            }
        }
    }

    internal fun matchListLiveApiCallback(page: Int, matches: List<MatchModel>) : MatchListApi.Callback {
        return object : MatchListApi.Callback {
            override fun onSuccess(result: List<MatchModel>, hasNextPage: Boolean) {
                // Each page is prepended to the matches gathered so far, so with pages A then B
                // the final list is B followed by A.
                val resultConcat = result.plus(matches);
                if (hasNextPage) {
                    // Requests go one page at a time while the API reports more pages; the
                    // listener hears only after the last page arrives.
                    matchListApi.getLiveMatches(page + 1, matchListLiveApiCallback(page + 1, resultConcat))
                } else {
                    onMatchListByLiveApiSuccess(resultConcat)
                }
            }
            override fun onFailure(error: Throwable) {
                // A failure on any page drops what was gathered and reports only the error.
                listener?.get()?.onError(error)
            }
        }
    }

    private fun championshipApiCallback(): ChampionshipListApi.Callback {
        return object : ChampionshipListApi.Callback{
            override fun onFailure(error: Throwable) {
                listener?.get()?.onError(error)
            }

            override fun onSuccess(result: List<Championship>) {
                // The index in the API's list becomes the order position, so the order the API
                // returns is kept.
                result.forEachIndexed { index, it ->
                    getNextAndPreviousMatches(it, FIRST_PAGE,
                        matchListByChampionshipApiCallback(index, it)
                    )
                }
            }
        }
    }

    private fun nextAndPreviousMatchesCallback(completion: (List<MatchModel>?, Boolean?) -> Unit): MatchListApi.Callback {
        return object : MatchListApi.Callback{

            override fun onSuccess(result: List<MatchModel>, hasNextPage: Boolean) {
                completion(result, hasNextPage);
            }

            override fun onFailure(error: Throwable) {
                // Failure is turned into nulls so getNextAndPreviousMatches can treat it like an
                // empty page.
                completion(null, null)
            }

        }
    }

    private fun getNextAndPreviousMatches(
        championship: Championship,
        page: Int,
        callback: MatchListApi.Callback
    ) {
        // The previous-matches request starts only after the next-matches one answers, so both
        // results are at hand in the inner completion.
        matchListApi.getNextMatches(championship, page, nextAndPreviousMatchesCallback {
                notStartedResult, notStartedNextPage ->
            this.matchListApi.getPreviousMatches(championship, page, nextAndPreviousMatchesCallback {
                result, nextPage ->
                val previousResult: List<MatchModel> = result ?: listOf()
                val hasNextPage: Boolean = nextPage ?: false
                val nextResult: List<MatchModel> = notStartedResult ?: listOf()
                val nextPageNext: Boolean = notStartedNextPage ?: false

                // Previous matches come first; failure is reported only when both requests yield
                // nothing, so a failed next call plus three previous matches still succeeds.
                val all = previousResult.plus(nextResult)
                if (all.isNotEmpty()) {
                    callback.onSuccess(all, nextPageNext || hasNextPage);
                } else {
                    callback.onFailure(Throwable("Response body null"))
                }
            })
        })
    }
}
