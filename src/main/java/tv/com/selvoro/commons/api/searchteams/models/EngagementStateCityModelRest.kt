package tv.com.selvoro.commons.api.searchteams.models

import java.io.Serializable

/**
 * One entry of the states/ and states/{state}/cities/ lists; id is the value getCitiesByState
 * takes for a state.
 */
class EngagementStateCityModelRest : Serializable {
    var id: Long = 0
    var name: String? = null
}
