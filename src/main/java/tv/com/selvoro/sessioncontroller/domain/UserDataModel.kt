/*
 * Bundles an access token, an optional authorizer and a profile, and converts them into a session
 * user through a factory.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory

class UserDataModel(
        val accessToken: String,
        authorizer: UserAuthorizer?,
        val profile: UserProfileModel
) : Serializable {

    /**
     * Anyone can read it, but only code in this module can replace it.
     */
    var authorizer: UserAuthorizer? = authorizer
        internal set

    internal fun toSessionUser(): SessionUser = UserDataModelFactory()
            .makeSessionUser(this)
}
