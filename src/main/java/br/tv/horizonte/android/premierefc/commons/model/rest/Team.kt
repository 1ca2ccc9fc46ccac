/*
 * Describes a team parsed by Gson, with three logo variants read from differently named JSON keys;
 * absent keys leave fields null.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

data class Team(
    var abbreviation: String? = null,
    @SerializedName("logo")
    var logoUrl: String? = null,
    @SerializedName("logo_60x60_url")
    var logoUrl60x60: String? = null,
    var name: String? = null,
    @SerializedName("logo_svg_url")
    var logoSvgUrl: String? = null
)
