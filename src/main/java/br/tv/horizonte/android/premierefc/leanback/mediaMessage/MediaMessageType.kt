/*
 * Fixed type names, written as the first field of a serialized MediaMessage.
 */
package br.tv.horizonte.android.premierefc.leanback.mediaMessage

enum class MediaMessageType(val value: String) {
    SEARCH_RESULT("SearchResult"),
    PREMIERE_VOD("PremiereVOD"),
    PREMIERE_SIMULCAST("PremiereSimulcast"),
    MATCH("Match")
}
