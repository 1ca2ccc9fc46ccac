/*
 * Uses the user token to look up the name of the team the user voted for, and returns null when
 * there is no vote, team or name.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.data

import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.TeamPollRepository
import tv.com.selvoro.commons.api.searchteams.SearchTeamHttpClient

class TeamPollAPIRepository: TeamPollRepository {

    override fun getTeamVotedBy(userToken: String): String? {
        SearchTeamHttpClient.checkUserVote(userToken)?.selectedTeamModelRest?.teamName?.let { return it }
        return null
    }
}
