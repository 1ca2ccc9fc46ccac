/*
 * Receives the result of a URI check, with one method for each outcome.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.validateUri

interface ValidateUriCallback {
	fun onValidUri(uriString: String)
	fun onInvalidUri(uriString: String)
}
