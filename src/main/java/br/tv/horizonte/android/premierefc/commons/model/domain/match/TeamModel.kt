/*
 * Serializable team built from a nullable REST team. A null team or any null field becomes an
 * empty string, so every field is non-null.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain.match

import br.tv.horizonte.android.premierefc.commons.model.rest.Team
import java.io.Serializable

class TeamModel(
    val name: String,
    val shieldUrl: String,
    val shieldSvgUrl: String,
    val abbreviation: String
) : Serializable {


    companion object {
        fun fromRestModel(team: Team?): TeamModel {
            return TeamModel(
                name = team?.name ?: "",
                shieldUrl = team?.logoUrl ?: "",
                shieldSvgUrl = team?.logoSvgUrl ?: "",
                abbreviation = team?.abbreviation ?: ""
            )
        }
    }
}
