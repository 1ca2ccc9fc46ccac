/*
 * Reports a login's outcome: success with a service ID, failure, or cancellation.
 */
package tv.com.selvoro.sessioncontroller.mobile

interface SessionControllerLoginCallback {
    fun sessionControllerDidLogin(serviceId: String)
    fun sessionControllerDidFailToLogin(error: Throwable?)
    fun sessionControllerDidCancelLogin()
}
