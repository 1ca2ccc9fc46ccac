package br.tv.horizonte.android.premierefc.leanback.watchNext

import android.util.Log
import br.tv.horizonte.android.premierefc.leanback.channels.data.ProgramMapper
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesCallback
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.MatchRecommendation
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.RecommendationPresenter

/**
 * The listener is optional and only the failure path notifies it.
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
        // Results come back asynchronously through onSuccess or onFailure on this controller.
        recommendedMatchesInteractor.getRecommendations(this)
    }

    override fun onSuccess(recommendations: List<MatchRecommendation>) {
        Log.d(TAG,"Received " + recommendations.size + " recommendations")
        val viewModels = presenter.formatRecommendations(recommendations)
        ProgramMapper.map(viewModels)
    }

    /**
     * Failure ends the flow by calling onFinished; onSuccess only maps the recommendations to
     * programs.
     */
    override fun onFailure(throwable: Throwable) {
        Log.e(TAG,"Failed to retrieve recommended matches")
        listener?.onFinished()
    }

}
