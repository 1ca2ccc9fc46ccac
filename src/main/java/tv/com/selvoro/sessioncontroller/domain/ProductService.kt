/*
 * Holds the free, glive and gsat service identifiers as strings.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

class ProductService(
    val freeServiceID: String,
    val gliveServiceID: String,
    val gsatServiceID: String
): Serializable
