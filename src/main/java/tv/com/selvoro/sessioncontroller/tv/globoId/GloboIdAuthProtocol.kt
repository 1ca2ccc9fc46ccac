package tv.com.selvoro.sessioncontroller.tv.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

/**
 *    Wraps the access for Glb ID API.
 *
 */
interface GloboIdAuthProtocol {
    /**
     *    Perform the login on Glb Id.
     *
     *    - Parameter serviceID: Glb ID's service identifier for your application.
     *    - Parameter token: Previously retrieved authentication token.
     *    - Parameter callback: callback with authentication result. Can be successful or fail.
     */
    fun login(
            serviceID: String,
            token: GloboIdAuthToken,
            callback: (GloboIdAuthToken?, Exception?) -> Unit
    )


    /**
     *    Requests a new authentication token.
     *
     *    - Parameter serviceID: Glb ID's service identifier for your application.
     *    - Parameter productName: The application / product name.
     *    - Parameter callback: completion block, sending an token and an error if it is the case.
     */
    fun requestAuthToken(
            serviceID: String,
            productName: String,
            callback: (GloboIdAuthToken?, Exception?) -> Unit
    )

    /**
     *    Request the information of a user given his `glbID`.
     *
     *    - Parameter glbId: Glb ID's id from the user.
     *    - Parameter callback: completion block, receiving a SessionUser object and an Error if it is the case.
     */
    fun getUserFromGlbId(
            glbId: String,
            callback: (SessionUser?, Exception?) -> Unit
    )

    /**
     *    Logs out the current user.
     */
    fun logout()
}
