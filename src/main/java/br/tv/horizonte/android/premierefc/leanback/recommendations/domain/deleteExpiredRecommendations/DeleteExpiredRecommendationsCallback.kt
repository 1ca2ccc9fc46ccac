/*
 * Receives the ids of the recommendations that the expiry check removed.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.deleteExpiredRecommendations

interface DeleteExpiredRecommendationsCallback {

    fun onDeletion(deletedRecommendationsIds: List<Int>)

}
