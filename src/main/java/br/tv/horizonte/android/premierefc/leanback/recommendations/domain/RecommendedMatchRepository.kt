/*
 * Stores recommended match ids: it reads the live ones as a set, adds id and flag pairs, and
 * deletes by id.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain

interface RecommendedMatchRepository {

    fun getRecommendedLiveMatchesIds(): Set<Int>

    fun add(recommendations: Collection<Pair<Int, Boolean>>)

    fun delete(recommendationIds: Collection<Int>)

}
