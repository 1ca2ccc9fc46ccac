/*
 * Reports whether a logout finished or failed with an error.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

interface GloboIdAuthLogoutCallback {
    fun onLoggedOut()
    fun onFailure(exception: Throwable)
}
