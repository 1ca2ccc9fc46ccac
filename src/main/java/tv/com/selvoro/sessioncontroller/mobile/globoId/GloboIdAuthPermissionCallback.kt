/*
 * Reports a service permission check as authorized, denied or failed.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

interface GloboIdAuthPermissionCallback {
    fun onAuthorized()
    fun onNotAuthorized()
    fun onFailure(exception: Throwable)
}
