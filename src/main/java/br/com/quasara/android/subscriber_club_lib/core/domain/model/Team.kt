/*
 * Team as read by Gson, with badge image URLs in three sizes mapped from snake_case JSON keys. The
 * companion builds the placeholder team that stands for a blank vote. Serializable so a team can
 * travel in a fragment's argument Bundle.
 */
package br.com.quasara.android.subscriber_club_lib.core.domain.model

import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Team(
    var id: Int,
    var nome: String,
    @SerializedName("escudo_grande")
    var escudoGrande: String?,
    @SerializedName("escudo_medio")
    var escudoMedio: String?,
    @SerializedName("escudo_pequeno")
    var escudoPequeno: String?) : Serializable {

    companion object {
        /**
         * Placeholder for the blank vote, with id EMPTY_VOTE and no badges.
         */
        fun createEmptyTeam() : Team = Team(Constants.EMPTY_VOTE, "Nenhum time", null, null, null)
    }
}
