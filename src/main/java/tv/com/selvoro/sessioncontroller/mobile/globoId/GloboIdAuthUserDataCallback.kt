/*
 * Receives a refreshed session user, or the error that prevented getting one.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

interface GloboIdAuthUserDataCallback {
    fun onGetUser(user: SessionUser)
    fun onFailure(exception: Throwable)
}
