/*
 * Contract for looking up a user's provider by a string, answering through a callback.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.provider

import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel

interface UserProviderApi {

    fun getUserProvider(authToken: String, callback: (response: UserProviderResponseModel?, e: Throwable?) -> Unit)

}
