/*
 * Wraps the JSON data array of matches for Gson decoding.
 */
package tv.com.selvoro.commons.model

data class MatchModelRestList(
        var data:MutableList<MatchModelRest>)
