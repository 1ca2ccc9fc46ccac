/*
 * Gson wrapper whose data array holds the championship records.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

class ChampionshipModelRestResponse(
        @SerializedName("data")
        val data: List<ChampionshipModelRest>)
