/*
 * Lets callers read the current session user or ask for a refreshed one.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

interface GloboIdAuthUserDataProtocol {
    val loggedUser: SessionUser?
    fun getUpdatedLoggedUser(callback: GloboIdAuthUserDataCallback)
}
