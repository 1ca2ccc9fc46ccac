/*
 * Builds session domain models from a SessionUser and an optional provider response.
 * makeUserDataModel is the path the interactor uses. It picks the provider account that serves one
 * service ID, converts it into a UserAuthorizer and pairs that with a profile built from the user.
 * makeSessionUser maps a UserDataModel back into a SessionUser.
 */
package tv.com.selvoro.sessioncontroller.tools.userData

import tv.com.selvoro.sessioncontroller.domain.ProductChannel
import tv.com.selvoro.sessioncontroller.domain.ProviderAccount
import tv.com.selvoro.sessioncontroller.domain.UserAuthorizer
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserProfileModel
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel

internal class UserDataModelFactory {

    fun makeUserData(user: SessionUser, provider: ProviderAccount?): UserDataModel {
        val userAuthorizer = makeUserAuthorizer(provider)
        val userProfile = makeProfileModel(user)
        return UserDataModel(user.glbID, userAuthorizer, userProfile)
    }

    fun makeUserData(user: SessionUser, authorizer: UserAuthorizer?): UserDataModel {
        val userProfile = makeProfileModel(user)
        return UserDataModel(user.glbID, authorizer, userProfile)
    }

    fun makeProviderAccount(providerResponse: UserProviderResponseModel?, serviceID: String): ProviderAccount? {
        // Wraps the single ID in a list and takes the first matching account in response order, or
        // null when none match.
        return makeProviderAccount(providerResponse, listOf(serviceID))?.firstOrNull()
    }

    fun makeProviderAccount(providerResponse: UserProviderResponseModel?, serviceIDs: List<String>): List<ProviderAccount>? {
        // Keeps each account that has at least one channel whose serviceID, as a string, equals a
        // requested ID. For example, IDs ["123"] keep an account with channels 99 and 123. A null
        // response yields null, and no matches yield an empty list.
        return providerResponse?.providerAccounts?.filter { providerAccountModel ->
            providerAccountModel.channels.any { channel ->
                val serviceID = channel.serviceID?.toString() ?: ""
                serviceIDs.any { it == serviceID }
            }
        }
    }

    fun makeSessionUser(userData: UserDataModel): SessionUser {
        return SessionUser(userData.profile.peId, userData.accessToken, userData.profile.username,
                userData.profile.userImage, userData.profile.userEmail)
    }

    fun makeUserAuthorizer(providerAccount: ProviderAccount?): UserAuthorizer? {
        // A null account gives a null authorizer, so the resulting user data carries no
        // authorizer.
        return providerAccount?.let {
            val isOwner = providerAccount.isOwner
            val ueid = providerAccount.ueid
            val slug = providerAccount.slug
            val name = providerAccount.name
            val image = providerAccount.image
            val imageWhite = providerAccount.imageWhite
            // Each channel response model becomes a ProductChannel, in the same order.
            val channels = providerAccount.channels.map { channel -> ProductChannel.fromResponseModel(channel) }
            UserAuthorizer(isOwner, ueid, slug, name, image, imageWhite, channels)
        }
    }

    internal fun makeProfileModel(user: SessionUser): UserProfileModel {
        return UserProfileModel(user.name, user.photoURL, user.email, user.globoID)
    }

    internal fun makeUserDataModel(serviceID: String, user: SessionUser, providerResponse: UserProviderResponseModel?): UserDataModel {
        val providerAccount = makeProviderAccount(providerResponse, serviceID)
        return makeUserData(user, providerAccount)
    }
}
