/*
 * Fetches recommended matches and publishes them as programs on the local default channel. onStart
 * passes this object to the interactor as its callback, so the outcome arrives in onSuccess or
 * onFailure. In both cases the optional listener's onFinished marks the end of the flow.
 */
package br.tv.horizonte.android.premierefc.leanback.watchNext

import android.util.Log
import br.tv.horizonte.android.premierefc.leanback.channels.data.ProgramMapper
import br.tv.horizonte.android.premierefc.leanback.channels.presentation.factories.LocalChannelRepositoryFactory
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesCallback
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.MatchRecommendation
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.RecommendationPresenter

/**
 * The listener is optional; it is notified when the flow ends.
 */
class WatchNextController(
        var listener: WatchNextController.Listener? = null,
        private val recommendedMatchesInteractor: GetRecommendedMatchesInteractor,
        private val presenter: RecommendationPresenter) : GetRecommendedMatchesCallback {

    interface Listener {
        fun onFinished()
    }

    companion object {
        private const val TAG = "WatchNextController"
    }

    fun onStart() {
        Log.d(TAG,"onStart")
        // Passing this as the callback means the result comes back through onSuccess or onFailure
        // below; the controller keeps no state between calls.
        recommendedMatchesInteractor.getRecommendations(this)
    }

    override fun onSuccess(recommendations: List<MatchRecommendation>) {
        Log.d(TAG,"Received " + recommendations.size + " recommendations")
        val viewModels = presenter.formatRecommendations(recommendations)
        val channelRepository = LocalChannelRepositoryFactory.create()
        // Programs are written only when a default channel id exists. Without one, the
        // recommendations are dropped but onFinished still fires. An empty list is still mapped
        // and passed to addProgramsTo.
        channelRepository.getDefaultChannelId()?.let { channelRepository.addProgramsTo(it, ProgramMapper.map(viewModels)) }
        listener?.onFinished()
    }

    /**
     * Failure ends the flow by calling onFinished without writing programs.
     */
    override fun onFailure(throwable: Throwable) {
        Log.e(TAG,"Failed to retrieve recommended matches")
        listener?.onFinished()
    }

}
