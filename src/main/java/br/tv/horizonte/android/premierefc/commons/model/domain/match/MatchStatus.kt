/*
 * Match states; each constant's name equals its raw value, and MatchModel's valueOf lookup depends
 * on those names.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain.match

import java.io.Serializable

enum class MatchStatus(val rawValue: String) : Serializable {
    ended("ended"),
    not_started("not_started"),
    live("live"),
    simulcast("simulcast")
}
