package br.com.quasara.android.subscriber_club_lib.core.domain.model

import br.com.quasara.android.subscriber_club_lib.api.SelectedTeam
import com.google.gson.annotations.SerializedName

/**
 * Body returned by GET /v2/vote/check/. team is true once the user has voted; selected_team is
 * null for a blank vote.
 */
data class VoteCheckResponse(
    @SerializedName("team")
    var hasTeam: Boolean,
    @SerializedName("selected_team")
    var selectedTeam: SelectedTeam?,
    @SerializedName("city")
    var hasCity: Boolean,
    @SerializedName("selected_city")
    var selectedCity: SelectedCity?)
