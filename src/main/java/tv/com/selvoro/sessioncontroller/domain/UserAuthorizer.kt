/*
 * Describes an authorizing account and the product channels it permits, and looks up a channel by
 * service ID.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

data class UserAuthorizer(
        val isOwner: Boolean,
        val ueid: String,
        val slug: String,
        val name: String,
        val imageUrl: String,
        val whiteImageUrl: String,

        val allowedProducts: List<ProductChannel>
) : Serializable {

    /**
     * The first match wins, so a duplicate service ID resolves to the earlier entry; returns null
     * when none matches.
     */
    fun channelForService(serviceID: String): ProductChannel? =
            allowedProducts.firstOrNull { it.serviceID == serviceID }

}
