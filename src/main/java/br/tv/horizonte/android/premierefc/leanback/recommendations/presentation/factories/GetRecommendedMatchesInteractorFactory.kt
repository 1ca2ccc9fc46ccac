/*
 * Builds a GetRecommendedMatchesInteractor from ThreadExecutor, UIThread and three repositories
 * for matches, user session and team poll data.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories

import br.tv.horizonte.android.premierefc.leanback.recommendations.data.MatchesAPIRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.data.TeamPollAPIRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.data.UserSessionRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.ThreadExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.GetRecommendedMatchesInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets.UIThread

object GetRecommendedMatchesInteractorFactory {
    /**
     * Arguments are passed by position, so their order must match the interactor constructor.
     * Every call creates new repository instances, and unlike the preferences-backed factories
     * none of them takes a Context.
     */
    fun create() = GetRecommendedMatchesInteractor(
        ThreadExecutor,
        UIThread,
        MatchesAPIRepository(),
        UserSessionRepository(),
        TeamPollAPIRepository())
}
