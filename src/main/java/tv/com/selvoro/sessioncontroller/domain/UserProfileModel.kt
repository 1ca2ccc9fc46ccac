/*
 * A serializable profile value; as a data class, equality compares all four fields.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

data class UserProfileModel(
        val username: String,
        val userImage: String,
        val userEmail: String,
        val peId: String
) : Serializable
