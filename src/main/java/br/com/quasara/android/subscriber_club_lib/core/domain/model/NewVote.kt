/*
 * POST body for a new vote; Gson writes team_id and city_id names.
 */
package br.com.quasara.android.subscriber_club_lib.core.domain.model

import com.google.gson.annotations.SerializedName

data class NewVote(
    @SerializedName("team_id")
    var teamId: Int?,
    @SerializedName("city_id")
    var cityId: Int?,
    var product: String,
    var origin: String)
