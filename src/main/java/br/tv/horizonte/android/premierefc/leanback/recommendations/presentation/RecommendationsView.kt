/*
 * Callbacks for posting recommendation cards and cancelling expired ones by integer id.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

interface RecommendationsView {
    fun displayRecommendations(recommendations: List<RecommendationViewModel>)
    fun deleteExpiredRecommendations(recommendationIds: List<Int>)
}
