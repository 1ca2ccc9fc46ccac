/*
 * Stores one Boolean per match id in a private SharedPreferences file, keyed by the id's decimal
 * text, and reports which ids are flagged true.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.data

import android.content.Context
import android.content.SharedPreferences
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.RecommendedMatchRepository

class RecommendedMatchPreferencesRepository(context: Context): RecommendedMatchRepository {

    private val preferences: SharedPreferences = context.getSharedPreferences(MATCH_RECOMMENDATION_REPOSITORY, Context.MODE_PRIVATE)

    override fun add(recommendations: Collection<Pair<Int,Boolean>>) {
        val editor = preferences.edit()

        recommendations
                .forEach { (matchId, canCreateRecommendations) ->
                    editor.putBoolean("$matchId", canCreateRecommendations)
                }
        editor.apply()
    }

    override fun delete(recommendationIds: Collection<Int>) {
        val editor = preferences.edit()

        recommendationIds.forEach {
            editor.remove("$it")
        }
        editor.apply()
    }

    override fun getRecommendedLiveMatchesIds(): Set<Int> {
        // Expects every stored entry to be a Boolean with a numeric key, since anything else in
        // this file makes the cast or toInt() throw.
        return preferences.all
                .filter { it.value as Boolean }
                .map { it.key.toInt() }
                .toSet()
    }

    companion object {
        private const val MATCH_RECOMMENDATION_REPOSITORY = "match_recommendation_repository"
    }
}
