/*
 * Removes stored live-match recommendations whose match is no longer among the live matches, then
 * reports the removed ids. delete stores the callback and hands this object to the executor; run
 * then compares the stored ids with the current live ids, deletes the difference and clears the
 * callback. The callback field is shared, so a second delete before run finishes replaces the
 * first callback.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.deleteExpiredRecommendations

import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.MatchesRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.RecommendedMatchRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.Interactor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.InteractorExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread

/**
 * Interactor which deletes live recommendations which aren't live anymore.
 */
class DeleteExpiredRecommendationsInteractor(
    executor: InteractorExecutor,
    mainThread: MainThread,
    private val recommendationRepository: RecommendedMatchRepository,
    private val matchRepository: MatchesRepository
) : Interactor(executor, mainThread) {

    private var callback: DeleteExpiredRecommendationsCallback? = null

    fun delete(callback: DeleteExpiredRecommendationsCallback) {
        this.callback = callback
        executor.run(this)
    }

    override fun run() {
        var deletedRecommendations = emptyList<Int>()

        // When no ids are stored, live matches are never fetched and the callback gets an empty
        // list.
        val recommendedLiveMatchesIds = recommendationRepository.getRecommendedLiveMatchesIds()
        if (recommendedLiveMatchesIds.isNotEmpty()) {
            // When the live matches can't be fetched, every recommendation is kept.
            val liveMatchesIds = try {
                matchRepository.getLiveMatches()
                    .map { it.matchId.toInt() }
                    .toSet()
            } catch (e: Exception) {
                recommendedLiveMatchesIds
            }

            // For example, stored {1, 2, 3} and live {2} give an intersection of {2}, so {1, 3}
            // are expired; after the fallback in the catch, the intersection equals the stored set
            // and nothing expires.
            val intersectionIds = recommendedLiveMatchesIds.intersect(liveMatchesIds)
            val expiredRecommendations = recommendedLiveMatchesIds - intersectionIds

            // This is called even when the expired set is empty.
            recommendationRepository.delete(expiredRecommendations)

            deletedRecommendations = expiredRecommendations.toList()
        }

        callback?.apply {
            onDeletion(deletedRecommendations)
        }

        // Cleared so that a finished run keeps no reference to the caller.
        callback = null
    }
}
