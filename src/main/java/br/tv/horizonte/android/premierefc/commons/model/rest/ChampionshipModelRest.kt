/*
 * Gson mapping of one championship record, where each property binds to the JSON key named in its
 * SerializedName annotation.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

data class ChampionshipModelRest(
        @SerializedName("slug")
        val slug: String,
        @SerializedName("ui_name")
        val uiName: String,
        @SerializedName("year")
        val year: Long,
        @SerializedName("id")
        val id: Long,
        @SerializedName("name")
        val name: String
)
