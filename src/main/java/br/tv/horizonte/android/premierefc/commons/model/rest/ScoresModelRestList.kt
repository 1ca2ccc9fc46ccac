/*
 * Wraps a list of scores, read by Gson from a JSON key named data.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

data class ScoresModelRestList(
    var data: List<ScoresModelRest>
)
