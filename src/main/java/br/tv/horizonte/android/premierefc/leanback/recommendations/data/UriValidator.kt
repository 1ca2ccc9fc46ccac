package br.tv.horizonte.android.premierefc.leanback.recommendations.data

import android.content.UriMatcher
import android.net.Uri
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.validateUri.UriValidationService

class UriValidator: UriValidationService {

    enum class Endpoints(val path: String) {
        LIVE_MATCH("live_match/*"),
        VOD("vod/*"),
        MATCH("match/*"),
        SIMULCAST("simulcast"),
        MAIN_SCREEN("main")
    }

    private val matcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Codes are enum ordinals, and only match versus NO_MATCH is used. '*' matches one segment of
     * any text, such as the serialized MediaMessage the app's URIs carry.
     */
    init {
        for (endpoint in Endpoints.values()) {
            matcher.addURI("br.tv.horizonte.android.premierefc", endpoint.path, endpoint.ordinal)
        }
    }

    override fun isValid(uriString: String): Boolean = isValid(Uri.parse(uriString))

    fun isValid(uri: Uri): Boolean = matcher.match(uri) != UriMatcher.NO_MATCH
}
