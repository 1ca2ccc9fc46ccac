/*
 * State from the states endpoint; createEmptyState is an id -1 placeholder.
 */
package br.com.quasara.android.subscriber_club_lib.core.domain.model

data class State(
    val id: Int,
    val name: String,
    val uf: String) {

    companion object {
        fun createEmptyState() : State = State(-1, "Estado", "")
    }

    override fun toString() = name
}
