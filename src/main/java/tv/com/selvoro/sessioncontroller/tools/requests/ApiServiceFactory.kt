/*
 * Builds the clients for authorization, login and user provider lookups behind
 * ApiServiceFactoryProtocol. Each call returns a new instance, and no client is cached or shared.
 */
package tv.com.selvoro.sessioncontroller.tools.requests

import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApi
import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApiClient
import tv.com.selvoro.sessioncontroller.tools.requests.login.LoginApi
import tv.com.selvoro.sessioncontroller.tools.requests.login.LoginApiClient
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApi
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApiClient

internal class ApiServiceFactory(productService: ProductService) : ApiServiceFactoryProtocol {

    /**
     * Each client picks its base URL and builds its Retrofit service at construction, so every
     * call here repeats that setup.
     */
    override fun makeAuthorizationApi(): AuthorizationApi {
        return AuthorizationApiClient()
    }

    override fun makeLoginApi(): LoginApi {
        return LoginApiClient()
    }

    override fun makeProviderApi(): UserProviderApi {
        return UserProviderApiClient()
    }
}
