/*
 * Drives one recommendations refresh as a chain of callbacks. onHandleIntent() first removes
 * expired recommendations. onDeletion() clears them from the view and then fetches current
 * matches, and onSuccess() formats, displays and stores them. The controller is the callback for
 * both interactors, so each step starts only after the previous one reports back. Fetch errors are
 * only logged to Crashlytics.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

import android.util.Log

import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.deleteExpiredRecommendations.DeleteExpiredRecommendationsCallback
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.deleteExpiredRecommendations.DeleteExpiredRecommendationsInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesCallback
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.MatchRecommendation
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.saveRecommendedMatches.SaveRecommendedMatchesInteractor

import com.crashlytics.android.Crashlytics

class RecommendationController(private val view: RecommendationsView,
                               private val presenter: RecommendationPresenter,
                               private val interactor: GetRecommendedMatchesInteractor,
                               private val saveRecommendedMatches: SaveRecommendedMatchesInteractor,
                               private val deleteExpiredRecommendations: DeleteExpiredRecommendationsInteractor) : GetRecommendedMatchesCallback, DeleteExpiredRecommendationsCallback {

    companion object {
        private val TAG = RecommendationController::class.simpleName
    }

    fun onHandleIntent() {
        deleteExpiredRecommendations.delete(this)
    }

    override fun onDeletion(deletedRecommendationsIds: List<Int>) {
        // An empty id list skips the view call, but fetching still goes ahead, so a refresh
        // happens whether or not anything expired.
        if (!deletedRecommendationsIds.isEmpty()) view.deleteExpiredRecommendations(deletedRecommendationsIds)

        interactor.getRecommendations(this)
    }

    override fun onSuccess(recommendations: List<MatchRecommendation>) {
        // The presenter drops matches whose thumbnail could not be made, so the view can receive
        // fewer items than there are recommendations.
        val recommendationViewModels = presenter.formatRecommendations(recommendations)

        view.displayRecommendations(recommendationViewModels)

        // The full, unfiltered list is saved, including matches that were left out of the display.
        saveRecommendedMatches.save(recommendations)
    }

    override fun onFailure(throwable: Throwable) {
        Crashlytics.log(Log.ERROR, TAG, throwable?.message)
    }
}
