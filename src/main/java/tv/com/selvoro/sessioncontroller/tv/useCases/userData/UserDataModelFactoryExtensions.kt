/*
 * Builds a SessionUser from a GloboUser with an empty first field, substituting an empty string
 * for a missing photo URL.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.userData

import com.selvoro.globoid.crossauth.GloboUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory

internal fun UserDataModelFactory.makeSessionUser(user: GloboUser) = SessionUser("", user.glbID, user.name, user.photoURL ?: "", user.email)
