/*
 * Wraps the JSON data array of score entries for Gson decoding.
 */
package tv.com.selvoro.commons.model

data class ScoresModelRestList(
        var data :MutableList<ScoresModelRest>)
