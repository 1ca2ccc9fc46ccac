/*
 * Answers permission questions for an optional UserDataModel by combining its access token with
 * per-service flags from a repository. A user counts as authenticated only with a non-empty
 * accessToken. Product permission also needs the repository to grant either the product's
 * gliveServiceID or its gsatServiceID.
 */
package tv.com.selvoro.sessioncontroller.tools.userData

import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepositoryProtocol

internal class UserPermissionProcessor(val user: UserDataModel?,
                                       val productService: ProductService,
                                       val repository: UserPermissionRepositoryProtocol) {

    fun isAuthenticated(): Boolean {
        return !user?.accessToken.isNullOrEmpty()
    }

    fun hasPermissionToProduct(): Boolean {
        // Short-circuiting means the repository is never queried for an unauthenticated user, and
        // gsatServiceID is checked only when gliveServiceID is denied.
        return isAuthenticated() && (isOTT() || hasPermissionToClosedMedia())
    }

    fun isOTT(): Boolean {
        return repository.getHasPermission(productService.gliveServiceID)
    }

    fun hasPermissionToClosedMedia(): Boolean {
        return repository.getHasPermission(productService.gsatServiceID)
    }
}
