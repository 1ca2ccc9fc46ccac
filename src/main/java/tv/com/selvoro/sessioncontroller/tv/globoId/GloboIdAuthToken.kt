package tv.com.selvoro.sessioncontroller.tv.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

/**
 *    Wraps the authentication results
 *
 *    - Parameters:
 *      - user: UserData requested, if any.
 *      - status: authentication status. See GloboIdAuthTokenStatus
 *      - resultToken: authentication token
 *      - userCode: Code used by the user to authenticate the application.
 *
 */
class GloboIdAuthToken(
    val user: SessionUser?,
    val status: GloboIdAuthTokenStatus,
    val resultToken: String,
    val userCode: String?
)
