/*
 * City from the cities endpoint; createEmptyCity gives an id -1 placeholder.
 */
package br.com.quasara.android.subscriber_club_lib.core.domain.model

data class City(
    var id: Int,
    var name: String) {

    companion object {
        fun createEmptyCity() : City = City(-1, "Cidade")
    }

    override fun toString() = name
}
