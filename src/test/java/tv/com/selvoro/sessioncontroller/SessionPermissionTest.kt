/*
 * Tests session-permission logic in three parts. UserPermissionProcessor rules decide
 * authentication and product access from a user model and per-service permission flags.
 * UserValidationInteractor runs authorization against fake APIs. UserDataModelFactory picks the
 * authorizer from provider accounts. Store is an in-memory implementation of both repository
 * protocols. validate registers the Store with UserDataRepository and records each callback
 * outcome as a string.
 */
package tv.com.selvoro.sessioncontroller

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.Channel
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.ProviderAccount
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserProfileModel
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApi
import tv.com.selvoro.sessioncontroller.tools.requests.login.LoginApi
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApi
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tools.userData.UserPermissionProcessor
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepositoryProtocol
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthToken
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepositoryProtocol
import tv.com.selvoro.sessioncontroller.tv.useCases.UserValidationInteractor

class SessionPermissionTest {

    /**
     * The tests treat "200" as the glive (ott) service and "300" as the gsat (media) service.
     */
    private val product = ProductService("100", "200", "300")
    private val user = SessionUser("pe", "glb", "Ana", "", "ana@example.com")

    private class Store : UserPermissionRepositoryProtocol, UserDataRepositoryProtocol {
        val permissions = mutableMapOf<String, Boolean>()
        var saved: UserDataModel? = null
        override fun saveHasPermission(productService: String, bool: Boolean) { permissions[productService] = bool }
        // A service with no stored flag reads as not permitted.
        override fun getHasPermission(productService: String) = permissions[productService] ?: false
        override fun deletePermission(productService: String) { permissions.remove(productService) }
        override fun deleteAllPermissions() = permissions.clear()
        override fun getUserData() = saved
        override fun saveUserData(profile: UserDataModel) { saved = profile }
        // Deleting user data also clears every permission.
        override fun deleteUserData() { saved = null; permissions.clear() }
    }

    /**
     * A null token builds no user data at all; each granted service id is stored as true.
     */
    private fun processor(token: String?, vararg granted: String): UserPermissionProcessor {
        val store = Store().apply { granted.forEach { permissions[it] = true } }
        val data = token?.let { UserDataModel(it, null, UserProfileModel("Ana", "", "ana@example.com", "pe")) }
        return UserPermissionProcessor(data, product, store)
    }

    @Test
    fun permissionRules() {
        assertFalse(processor(null).isAuthenticated())
        // An empty token counts as signed out, just like a missing one.
        assertFalse(processor("").isAuthenticated())
        assertTrue(processor("glb").isAuthenticated())
        // A signed-in user with no stored grants has no permission to the product.
        assertFalse(processor("glb").hasPermissionToProduct())
        // glive (ott) alone or gsat (media) alone grants the product, but only to a signed-in user
        with(processor("glb", "200")) { assertTrue(hasPermissionToProduct() && isOTT() && !hasPermissionToClosedMedia()) }
        with(processor("glb", "300")) { assertTrue(hasPermissionToProduct() && !isOTT() && hasPermissionToClosedMedia()) }
        assertFalse(processor(null, "200", "300").hasPermissionToProduct())
    }

    /**
     * The authorization lambda answers per service id: true or false is the answer, and null makes
     * the call fail with "down". The provider API always fails with "404". The login API throws if
     * used. The login and token requests of the identity fake never call back, and logout is
     * recorded.
     */
    private fun validate(authorization: (String) -> Boolean?, store: Store): MutableList<String> {
        val events = mutableListOf<String>()
        val api = object : ApiServiceFactoryProtocol {
            override fun makeAuthorizationApi() = object : AuthorizationApi {
                override fun getAuthorization(serviceId: String, glbID: String, callback: (Boolean?, Throwable?) -> Unit) =
                    authorization(serviceId).let { callback(it, if (it == null) Throwable("down") else null) }
            }
            override fun makeLoginApi(): LoginApi = throw UnsupportedOperationException()
            override fun makeProviderApi() = object : UserProviderApi {
                override fun getUserProvider(authToken: String, callback: (UserProviderResponseModel?, Throwable?) -> Unit) =
                    callback(null, Throwable("404"))
            }
        }
        val globoId = object : GloboIdAuthProtocol {
            override fun login(serviceID: String, token: GloboIdAuthToken, callback: (GloboIdAuthToken?, Exception?) -> Unit) = Unit
            override fun requestAuthToken(serviceID: String, productName: String, callback: (GloboIdAuthToken?, Exception?) -> Unit) = Unit
            override fun getUserFromGlbId(glbId: String, callback: (SessionUser?, Exception?) -> Unit) = callback(user, null)
            override fun logout() { events += "logout" }
        }
        // The interactor saves permissions and the user through UserDataRepository, so registering
        // the Store captures what it writes.
        UserDataRepository.register(store)
        UserValidationInteractor(product, globoId, api).validateUser(user, object : SessionControllerUserValidationCallback {
            override fun sessionControllerUserSessionDidExpired() { events += "expired" }
            override fun sessionControllerUserValidationDidFinish() { events += "finish" }
            override fun sessionControllerUserValidationDidFail(error: Throwable) { events += "fail:" + error.message }
        })
        return events
    }

    @Test
    fun validationSavesBothPermissionsThenUserData() {
        val store = Store()
        // Only "200" is granted and the other service is refused; validation finishes once, with
        // no expiry or failure.
        assertEquals(listOf("finish"), validate({ it == "200" }, store))
        // Both services are stored, "200" as granted and "300" as refused; map equality ignores
        // insertion order.
        assertEquals(mapOf("300" to false, "200" to true), store.permissions)
        // a provider 404 still stores the user, without an authorizer
        assertEquals("glb", store.saved?.accessToken)
        // The provider lookup failed, so no authorizer is stored.
        assertNull(store.saved?.authorizer)
    }

    @Test
    fun failedAuthorizationSavesNothing() {
        val store = Store()
        // Service "200" fails while the other is granted; the failure message names service 200.
        val events = validate({ if (it == "200") null else true }, store)
        assertEquals(listOf("fail:Ocorreu um erro na requisição de permissão ao serviço 200"), events)
        // Nothing is stored, not even the permission that was granted.
        assertTrue(store.permissions.isEmpty())
    }

    @Test
    fun authorizerComesFromTheAccountWithTheGsatChannel() {
        // Each account carries a single channel bound to the given service id.
        fun account(ueid: String, serviceId: Long) =
            ProviderAccount(ueid, ueid, ueid, "", "", "", "", true, listOf(Channel("c", "canal", 1L, serviceId)))
        val response = UserProviderResponseModel(listOf(account("other", 999), account("tvco", 300)))
        val factory = UserDataModelFactory()
        // The account whose channel serves "300" becomes the authorizer, and its channel lookup by
        // that id succeeds.
        assertEquals("tvco", factory.makeUserDataModel("300", user, response).authorizer?.ueid)
        assertEquals("300", factory.makeUserDataModel("300", user, response).authorizer?.channelForService("300")?.serviceID)
        // No account has a channel for "555", so there is no authorizer.
        assertNull(factory.makeUserDataModel("555", user, response).authorizer)
    }
}
