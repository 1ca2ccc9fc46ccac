/*
 * Builds a SessionUser from a GloboUser's Globo ID, GLBID, name, photo URL and email, passed in
 * that order; the factory argument is not used.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.userData

import com.selvoro.globoidsdk.model.GloboUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory

internal fun makeSessionUser(factory: UserDataModelFactory, user: GloboUser) =
        SessionUser(user.globoID(), user.glbId, user.name, user.photoURL, user.email)
