/*
 * Fetches one match and then its video list, and hands each result to a view through the View
 * interface. The video request starts only after a match has arrived and been stored, so getMatch
 * returns null until then. The view is held by a weak reference, so results that arrive after the
 * view is collected are dropped.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail

import br.tv.horizonte.android.premierefc.commons.api.vod.VODApiClient
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.vod.VOD
import br.tv.horizonte.android.premierefc.commons.model.rest.VODModelRestResponse
import br.tv.horizonte.android.premierefc.usecases.matchDetail.api.MatchDetailApi
import br.tv.horizonte.android.premierefc.usecases.matchDetail.api.MatchDetailApiClient
import br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList.MatchResultProcessor

import java.lang.ref.WeakReference

class MatchDetailController(view: View) {

    interface View {
        fun displayMatch(match: MatchModel)
        fun displayVODs(vods: List<VOD>)
        fun displayError(error: Throwable)
    }

    private val matchDetailApi: MatchDetailApiClient = MatchDetailApiClient(MatchResultProcessor())
    private val vodApi: VODApiClient = VODApiClient()
    private val view: WeakReference<View> = WeakReference(view)

    private var match: MatchModel? = null

    fun loadDataToDisplay(matchId: String) {
        matchDetailApi.getMatch(matchId, MatchDetailApi.callback { match: MatchModel?, error: Throwable? ->
            match?.let {
                this.match = it
                view.get()?.displayMatch(it)
                requestVODs(matchId)

            } ?: view.get()?.displayError(error ?: Throwable())
        })
    }

    private fun requestVODs(matchId: String) {
        vodApi.getVODList(matchId) { restResponse: VODModelRestResponse?,
                                     error: Throwable? ->

            val vod = restResponse?.let {
                // A response without a videos list gives an empty list rather than an error.
                // Reversing the list puts the response's last video first.
                it.videos?.map {
                    VOD.fromModelRest(it)
                }?.reversed() ?: emptyList()

            } ?: kotlin.run {
                view.get()?.displayError(error ?: Throwable())
                return@getVODList
            }

            view.get()?.displayVODs(vod)
        }
    }

    fun getMatch(): MatchModel? {
        return match
    }
}
