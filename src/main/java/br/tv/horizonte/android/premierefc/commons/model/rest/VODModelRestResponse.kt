/*
 * Wraps the videos array; the list stays null when the key is missing.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

data class VODModelRestResponse(
    var videos: List<VODModelRest>?
)
