/*
 * Connection types, each with its analytics description text.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

enum class NetworkStatus(val description: String) {
  WiFi("wi-fi"),
  Ethernet("ethernet"),
  Disconnected("disconnected")
}
