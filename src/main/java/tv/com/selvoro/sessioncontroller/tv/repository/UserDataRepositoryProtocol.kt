package tv.com.selvoro.sessioncontroller.tv.repository

import tv.com.selvoro.sessioncontroller.domain.UserDataModel

/**
 * UserDataRepository.register installs the implementation in use. In UserDataRepository, an
 * unparseable stored profile is also returned as null, and deleteUserData also clears all saved
 * permissions.
 */
interface UserDataRepositoryProtocol {
    /**
     *    Retrieves the user data if a user is currently logged in. Otherwise null
     */
    fun getUserData(): UserDataModel?

    /**
     *    Save a model of the user data.
     *    - Parameter profile: Data of the user to store on the repository.
     */
    fun saveUserData(profile: UserDataModel)

    /**
     *    Delete the user profile stored on repository.
     */
    fun deleteUserData()

    /**
     *    Retrieves if the user have permission for [productService].
     */
    fun getHasPermission(productService: String): Boolean

    /**
     *    Save if a user have permission to use a service.
     *
     *    - Parameter productService: Name of the service.
     *    - Parameter bool: If the user has or not permission
     */
    fun saveHasPermission(productService: String, bool: Boolean)
}
