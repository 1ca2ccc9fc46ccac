/*
 * A string-only form of a channel, built from a parsed Channel.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

data class ProductChannel(
    val id: String,
    val name: String,
    val serviceID: String
): Serializable {
    companion object {
        /**
         * Each id is converted with toString, so idGloboVideos 42 becomes "42". A null serviceID
         * becomes the text "null", because toString on a nullable Long never throws.
         */
        fun fromResponseModel(response: Channel): ProductChannel {
            return ProductChannel(
                id = response.idGloboVideos.toString(),
                name = response.name,
                serviceID = response.serviceID.toString()
            )
        }
    }
}
