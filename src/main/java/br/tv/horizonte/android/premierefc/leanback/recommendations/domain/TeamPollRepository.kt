/*
 * Looks up the team name that a user token voted for, or null.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain

interface TeamPollRepository {

    fun getTeamVotedBy(userToken: String): String?

}
