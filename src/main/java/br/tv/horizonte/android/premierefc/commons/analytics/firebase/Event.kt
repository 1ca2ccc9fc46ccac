package br.tv.horizonte.android.premierefc.commons.analytics.firebase

/**
 * A Firebase event: its name (the category) and its parameters.
 */
interface Event {
    val category: String
    val params: Map<String, String>
}
