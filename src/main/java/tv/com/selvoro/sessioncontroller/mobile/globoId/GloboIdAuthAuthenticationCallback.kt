/*
 * Receives the outcome of a login or sign-up flow: user, error or cancellation.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

interface GloboIdAuthAuthenticationCallback {
    fun onCompleted(user: SessionUser?)
    fun onFailure(exception: Throwable)
    fun onCancel()
}
