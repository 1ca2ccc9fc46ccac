/*
 * Answers login state and the access token from a new TvSessionController created on each call.
 * The token is null when there is no user data.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.data

import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.UserRepository
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class UserSessionRepository: UserRepository {

    override fun isUserLogged(): Boolean {
        return TvSessionController().isAuthenticated
    }

    override fun getToken(): String? {
        return TvSessionController().userData()?.accessToken
    }
}
