package br.com.quasara.android.subscriber_club_lib.core.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for PUT /v2/vote/; a null team id changes the vote to a blank one.
 */
data class UpdateVote(
    @SerializedName("team_id")
    var teamId: Int?,
    @SerializedName("city_id")
    var cityId: Int?)
