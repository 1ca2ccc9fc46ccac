/*
 * Lists three services, each mapped to a fixed integer id. toString returns that id as text, so
 * PREMIERE.toString() gives "6760"; UserPermissionController uses these strings as service ids.
 */
package br.tv.horizonte.android.premierefc.commons.sessionController

enum class ProductService {
    PREMIERE,
    SPORTV,
    GE;

    companion object {
        /**
         * Same order as the declaration.
         */
        fun getAllValues(): List<ProductService> = listOf(PREMIERE, SPORTV, GE)
    }

    override fun toString(): String {
        return rawValue.toString()
    }

    val rawValue: Int
        get() = this.value()

    private fun value(): Int {
        return when (this) {
            PREMIERE -> {
                6760
            }
            SPORTV -> {
                6761
            }
            GE -> {
                6589
            }
        }
    }
}
