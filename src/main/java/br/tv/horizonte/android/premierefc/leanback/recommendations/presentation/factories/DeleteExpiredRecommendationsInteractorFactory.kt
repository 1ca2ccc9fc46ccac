/*
 * Builds a DeleteExpiredRecommendationsInteractor from ThreadExecutor, the UIThread main-looper
 * poster, a preferences repository tied to PremiereApplication.sharedInstance, and a
 * MatchesAPIRepository.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories

import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.leanback.recommendations.data.MatchesAPIRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.data.RecommendedMatchPreferencesRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.ThreadExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.deleteExpiredRecommendations.DeleteExpiredRecommendationsInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets.UIThread

object DeleteExpiredRecommendationsInteractorFactory {
    /**
     * Each call constructs a new interactor and new repositories.
     * PremiereApplication.sharedInstance is read at call time, so create must not run before it is
     * assigned.
     */
    fun create() = DeleteExpiredRecommendationsInteractor(
            ThreadExecutor,
            UIThread,
            RecommendedMatchPreferencesRepository(PremiereApplication.sharedInstance),
            MatchesAPIRepository()
    )
}
