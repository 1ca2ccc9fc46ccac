/*
 * Match list a match info screen was opened from, naming its root.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

enum class MatchInfoSource(val description: String) {
  Next("proximos-jogos"),
  Finished("jogos-encerrados")
}
