/*
 * Builds a SaveRecommendedMatchesInteractor from ThreadExecutor, UIThread and a preferences
 * repository created from PremiereApplication.sharedInstance.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories

import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.leanback.recommendations.data.RecommendedMatchPreferencesRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.ThreadExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.saveRecommendedMatches.SaveRecommendedMatchesInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets.UIThread

object SaveRecommendedMatchesInteractorFactory {
    /**
     * Each call makes a new interactor and repository. PremiereApplication.sharedInstance is read
     * every time, so create must not run before it is assigned.
     */
    fun create() = SaveRecommendedMatchesInteractor(
            ThreadExecutor,
            UIThread,
            RecommendedMatchPreferencesRepository(PremiereApplication.sharedInstance)
    )
}
