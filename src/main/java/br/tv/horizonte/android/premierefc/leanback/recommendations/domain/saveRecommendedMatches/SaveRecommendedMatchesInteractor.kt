/*
 * Saves a batch of match recommendations off the calling thread. save() stores the list in a field
 * and hands this interactor to the executor. run() then turns each recommendation into a pair of
 * numeric match id and live flag for the repository. save() must come first, because run() reads
 * the lateinit list.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.saveRecommendedMatches

import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.RecommendedMatchRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.Interactor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.InteractorExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches.MatchRecommendation

class SaveRecommendedMatchesInteractor(executor: InteractorExecutor,
                                       mainThread: MainThread,
                                       private val recommendationRepository: RecommendedMatchRepository
) : Interactor(executor, mainThread) {
    private lateinit var recommendations: List<MatchRecommendation>

    fun save(recommendations: List<MatchRecommendation>) {
        this.recommendations = recommendations

        executor.run(this)
    }

    override fun run() {
        // The same matchId.toInt() conversion is used for the presenter's view model ids, so
        // stored ids match displayed ones. An empty list leads to an empty add.
        val matchesRecommendations = recommendations.map { recommendation ->
            Pair(recommendation.match.matchId.toInt(), recommendation.isLive)
        }

        recommendationRepository.add(matchesRecommendations)
    }
}
