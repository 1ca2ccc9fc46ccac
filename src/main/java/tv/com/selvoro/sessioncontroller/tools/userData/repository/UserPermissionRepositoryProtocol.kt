package tv.com.selvoro.sessioncontroller.tools.userData.repository

/**
 * Interface for storing user permissions per product service.
 */
interface UserPermissionRepositoryProtocol {

    /**
     * Method that saves whether the user has permission for [productService].
     */
    fun saveHasPermission(productService: String, bool: Boolean)

    /**
     * Method that retrieves whether the user has permission for [productService].
     */
    fun getHasPermission(productService: String): Boolean

    /**
     * Method that deletes the saved permission for [productService].
     */
    fun deletePermission(productService: String)

    /**
     * Method that delete all saved Permission on the local store
     */
    fun deleteAllPermissions()
}
