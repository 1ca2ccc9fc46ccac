/*
 * Contract for deciding whether a URI string is valid.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.validateUri

interface UriValidationService {
	fun isValid(uriString: String): Boolean
}
