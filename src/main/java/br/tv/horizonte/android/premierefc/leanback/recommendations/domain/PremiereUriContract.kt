/*
 * Holds one URI scheme, one authority and five path names as compile-time string constants to use
 * as URI parts.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain

object PremiereUriContract {

    const val SCHEME = "premiere"
    const val AUTHORITY = "br.tv.horizonte.android.premierefc"

    const val PATH_MAIN = "main"
    const val PATH_LIVE_MATCH = "live_match"
    const val PATH_MATCH = "match"
    const val PATH_VOD = "vod"
    const val PATH_SIMULCAST = "simulcast"

}
