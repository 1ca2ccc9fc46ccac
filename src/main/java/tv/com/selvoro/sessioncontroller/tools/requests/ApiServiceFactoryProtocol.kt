/*
 * Declares the factory contract that returns the authorization, login and user provider clients as
 * interfaces rather than as the concrete Retrofit clients.
 */
package tv.com.selvoro.sessioncontroller.tools.requests

import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApi
import tv.com.selvoro.sessioncontroller.tools.requests.login.LoginApi
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApi

interface ApiServiceFactoryProtocol {

    fun makeAuthorizationApi(): AuthorizationApi

    fun makeLoginApi(): LoginApi

    fun makeProviderApi(): UserProviderApi
}
