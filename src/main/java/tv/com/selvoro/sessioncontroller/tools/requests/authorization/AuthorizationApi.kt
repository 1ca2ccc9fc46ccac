/*
 * Contract for an authorization check that reports through a callback.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.authorization

interface AuthorizationApi {

    fun getAuthorization(serviceId: String, glbID: String, callback: (success: Boolean?, e: Throwable?) -> Unit)
}
