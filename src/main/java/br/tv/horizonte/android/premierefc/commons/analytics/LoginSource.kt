/*
 * Where a login started, with the text used in analytics.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

enum class LoginSource(val description: String) {
  Video("video"),
  Account("conta")
}
