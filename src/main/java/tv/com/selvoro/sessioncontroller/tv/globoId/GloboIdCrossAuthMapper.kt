/*
 * Converts between the app's GloboIdAuthToken, SessionUser and GloboIdAuthTokenStatus and the
 * cross-auth SDK's CrossAuthToken, GloboUser and CrossAuthStatus, in both directions.
 * GloboIdCrossAuth runs outgoing tokens through makeCrossAuthTokenFromGloboIdAuthToken and
 * incoming ones through makeGloboIdAuthTokenFromCrossAuthToken. The nested user and status are
 * mapped by the helper methods, and a null user maps to a null user on either side.
 */
package tv.com.selvoro.sessioncontroller.tv.globoId

import com.selvoro.globoid.crossauth.CrossAuthStatus
import com.selvoro.globoid.crossauth.CrossAuthToken
import com.selvoro.globoid.crossauth.GloboUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tv.useCases.userData.makeSessionUser

class GloboIdCrossAuthMapper {
    fun makeGloboIdAuthTokenFromCrossAuthToken(crossAuthToken: CrossAuthToken?): GloboIdAuthToken? {
        // A null SDK token yields null rather than a token filled with defaults, so callers
        // receive null next to whatever error came with it.
        return crossAuthToken?.let { token ->
            GloboIdAuthToken(
                    user = makeSessionUser(token.globoUser),
                    status = makeGloboIdAuthStatus(token.status),
                    resultToken = token.token,
                    userCode = token.userCode
                )
            }
    }

    fun makeCrossAuthTokenFromGloboIdAuthToken(authToken: GloboIdAuthToken): CrossAuthToken {
        return CrossAuthToken(
            userCode = authToken.userCode ?: "",
            token = authToken.resultToken,
            globoUser = makeGloboUser(authToken.user),
            status = makeCrossAuthStatus(authToken.status)
        )
    }

    /**
     * Builds a new UserDataModelFactory on each call; a null GloboUser gives a null SessionUser.
     */
    fun makeSessionUser(globoUser: GloboUser?): SessionUser?
            = globoUser?.let { UserDataModelFactory().makeSessionUser(it) }

    fun makeGloboIdAuthStatus(crossAuthStatus: CrossAuthStatus): GloboIdAuthTokenStatus {
        // The when has no else branch, so adding a CrossAuthStatus value makes this stop compiling
        // until it is mapped here.
        return when (crossAuthStatus) {
            CrossAuthStatus.AUTHENTICATED -> GloboIdAuthTokenStatus.AUTHENTICATED
            CrossAuthStatus.PENDING -> GloboIdAuthTokenStatus.PENDING
            CrossAuthStatus.EXPIRED -> GloboIdAuthTokenStatus.EXPIRED
        }
    }

    /**
     *    Maps a SessionUser into a GloboUser.
     *
     */
    fun makeGloboUser(sessionUser: SessionUser?): GloboUser? =
            sessionUser?.let {
                // Arguments are positional, so their order must match GloboUser's constructor; the
                // fifth and sixth are always null here.
                GloboUser(
                        it.name,
                        it.email,
                        it.glbID,
                        null,
                        null,
                        it.photoURL)
            }

    /**
     *    Maps a GloboIdAuthTokenStatus into a CrossAuthStatus.
     *
     */
    fun makeCrossAuthStatus(globoIdStatus: GloboIdAuthTokenStatus): CrossAuthStatus {
        // Mirror of makeGloboIdAuthStatus; it is also exhaustive without else, so both mappings
        // must gain any new status together.
        return when (globoIdStatus) {
            GloboIdAuthTokenStatus.AUTHENTICATED -> CrossAuthStatus.AUTHENTICATED
            GloboIdAuthTokenStatus.PENDING -> CrossAuthStatus.PENDING
            GloboIdAuthTokenStatus.EXPIRED -> CrossAuthStatus.EXPIRED
        }
    }
}
