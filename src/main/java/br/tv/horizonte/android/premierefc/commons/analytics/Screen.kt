/*
 * Builds the path-like screen names sent as screen views. description joins root and any subPath
 * entries with slashes, and each subclass fixes root and subPath for one app screen.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

sealed class Screen(private val root: String, private val subPath: List<String>? = null) {

  /**
   * Example: Live("Serie A", "Home", "Away") gives "/live/Serie A/Home-x-Away", and a null subPath
   * gives just "/root". Case and spaces are fixed later by normalize in sendScreen.
   */
  val description: String = "/$root${subPath?.reduce { desc, id -> "$desc/$id" }?.let { "/$it" } ?: ""}"

  object LiveLinear : Screen(root = "live", subPath = listOf("linear"))

  data class Live(
      private val championshipName: String,
      private val homeTeamName: String,
      private val awayTeamName: String
  ) :
      Screen(root = "live", subPath = listOf(championshipName, "$homeTeamName-x-$awayTeamName"))

  data class Vod(
      private val championshipName: String,
      private val homeTeamName: String,
      private val awayTeamName: String
  ) :
      Screen(root = "vod", subPath = listOf(championshipName, "$homeTeamName-x-$awayTeamName"))

  data class MatchInfo(
      private val source: MatchInfoSource,
      private val championshipName: String,
      private val homeTeamName: String,
      private val awayTeamName: String
  ) :
      Screen(root = source.description, subPath = listOf(championshipName, "$homeTeamName-x-$awayTeamName"))

  /**
   * true gives "/conta/ativar" and false gives "/conta/desativar".
   */
  data class Account(private val isLogin: Boolean) : Screen(
      root = "conta",
      subPath = listOf(if (isLogin) "ativar" else "desativar")
  )

  object Subscribe : Screen(root = "conta", subPath = listOf("assine-ja"))

  object Help : Screen(root = "conta", subPath = listOf("ajuda"))
}
