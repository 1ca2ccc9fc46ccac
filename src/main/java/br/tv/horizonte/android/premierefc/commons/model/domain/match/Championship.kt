/*
 * Serializable championship with a name and a numeric id, built from its REST model.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain.match

import br.tv.horizonte.android.premierefc.commons.model.rest.ChampionshipModelRest
import java.io.Serializable

class Championship(val name: String,
                   val id: Int) : Serializable {

    /**
     * Removes every "Campeonato " while ignoring case, so "campeonato Paulista" gives "Paulista".
     */
    fun simpleName(): String {
        return name.replace("Campeonato ", "", true)
    }

    companion object {
        fun fromModelRest(modelRest: ChampionshipModelRest): Championship {
            return Championship(
                name = modelRest.name,
                id = modelRest.id.toInt()
            )
        }
    }
}
