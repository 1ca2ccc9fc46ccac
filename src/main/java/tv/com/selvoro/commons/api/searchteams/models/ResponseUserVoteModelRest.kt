/*
 * Adds team and city flags to the shared response status fields.
 */
package tv.com.selvoro.commons.api.searchteams.models

class ResponseUserVoteModelRest : BaseResponse() {

    var team: Boolean = false
    var city: Boolean = false
}
