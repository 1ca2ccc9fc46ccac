/*
 * Carries a vote's team, city id and client id together.
 */
package tv.com.selvoro.commons.api.searchteams.models

import java.io.Serializable

class RequestVote : Serializable {
    var team: EngagementTeamModelRest? = null
    var cityId: Long = 0
    var clientId: String? = null
}
