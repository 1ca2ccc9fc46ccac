/*
 * Declares the events a TV login reports: success, failure, or a validation code.
 */
package tv.com.selvoro.sessioncontroller.tv

interface SessionControllerLoginCallback {
    fun sessionControllerDidLogin(serviceId: String)
    fun sessionControllerDidFailToLogin(error: Throwable?)
    fun sessionControllerDidReturnLoginValidationCode(code: String)
}
