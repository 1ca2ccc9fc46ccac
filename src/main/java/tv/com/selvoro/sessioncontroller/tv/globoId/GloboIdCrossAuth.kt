package tv.com.selvoro.sessioncontroller.tv.globoId

import com.selvoro.globoid.crossauth.CrossAuthService
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tv.useCases.userData.makeSessionUser

/**
 *    Encapsulate all interactions with the GloboID Cross Auth SDK.
 *
 *    It implements GloboIdAuthProtocol.
 *
 */
class GloboIdCrossAuth(val globoId: CrossAuthService) : GloboIdAuthProtocol {
    /**
     * One mapper per instance; it is stateless, so every call below shares it.
     */
    private val mapper = GloboIdCrossAuthMapper()

    /**
     *    Perform the login on Glb Id.
     *
     *    - Parameter serviceID: Glb ID's service identifier for your application.
     *    - Parameter token: Previously retrieved authentication token.
     *    - Parameter callback: callback with authentication result. Can be successful or fail.
     */
    override fun login(
            serviceID: String,
            token: GloboIdAuthToken,
            callback: (GloboIdAuthToken?, Exception?) -> Unit
    ) {
        // The lambda's token shadows the parameter and is the SDK's result. A null SDK token
        // reaches the callback as null, with the SDK's error passed through unchanged.
        globoId.tryLogin(serviceID, mapper.makeCrossAuthTokenFromGloboIdAuthToken(token)) { token, e ->
            callback(mapper.makeGloboIdAuthTokenFromCrossAuthToken(token), e)
        }
    }

    /**
     *    Requests a new authentication token.
     *
     *    - Parameter serviceID: Glb ID's service identifier for your application.
     *    - Parameter productName: The application / product name.
     *    - Parameter callback: completion block, sending an token and an error if it is the case.
     */
    override fun requestAuthToken(
            serviceID: String,
            productName: String,
            callback: (GloboIdAuthToken?, Exception?) -> Unit
    ) {
        globoId.requestAuthToken(serviceID, productName) { token, e ->
            callback(mapper.makeGloboIdAuthTokenFromCrossAuthToken(token), e)
        }
    }

    /**
     *    Request the information of a user given his `glbID`.
     *
     *    - Parameter glbId: Glb ID's id from the user.
     *    - Parameter callback: completion block, receiving a SessionUser object and an Error if it is the case.
     */
    override fun getUserFromGlbId(
            glbId: String,
            callback: (SessionUser?, Exception?) -> Unit
    ) {
        // When the SDK gives no user, the callback gets null together with the SDK's error.
        globoId.userService.getUser(glbId) { user, e ->
            user?.let {
                // The error is forwarded even when a user is present, so a callback can receive
                // both.
                callback(UserDataModelFactory().makeSessionUser(it), e)
            } ?: callback(null, e)
        }
    }

    /**
     *    Logs out the current user.
     */
    override fun logout() {
        globoId.logoutUser()
    }
}
