package tv.com.selvoro.sessioncontroller.tools.userData.repository

import android.content.SharedPreferences

/**
 * Implementation of UserPermissionRepositoryProtocol using SharedPreferences service.
 */
class UserPermissionRepository
/**
 * Instances are created only through register(SharedPreferences); callers use the registered
 * instance.
 */
private constructor(private val sharedPreferences: SharedPreferences) :
    UserPermissionRepositoryProtocol {

    /**
     * Get from SharedPreferences a boolean value indicating if user has permission for a specific [productService]
     * Return false if no permission value was saved
     */
    override fun getHasPermission(productService: String) =
        sharedPreferences.getBoolean(permissionKey(productService),false)

    /**
     * Save to SharedPreferences if user has permission for a specific [productService]
     * Add or Update the boolean value
     */
    override fun saveHasPermission(productService: String, bool: Boolean) {
        val keyPermission = permissionKey(productService)
        // Each key is also recorded in the SERVICE_IDS set so that deleteAllPermissions can find
        // it. The set stores full keys, not raw service names.
        addProductServicePermission(keyPermission)
        sharedPreferences.edit().putBoolean(keyPermission, bool).apply()
    }

    /**
     * Delete from SharedPreferences the value indicating if user has permission for a specific [productService]
     */
    override fun deletePermission(productService: String) {
        val keyPermission = permissionKey(productService)
        removeProductServicePermission(keyPermission)
        sharedPreferences.edit().remove(keyPermission).apply()

    }

    /**
     * Delete all saved Permission on the SharedPreferences
     */
    override fun deleteAllPermissions() {
        // The stored set already holds full permission keys
        getProductServicesSermissions().toList().forEach {
            removeProductServicePermission(it)
            sharedPreferences.edit().remove(it).apply()
        }
    }

    private fun addProductServicePermission(productService: String) {
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back as a new set.
        val message = getProductServicesSermissions().toMutableList()
        if (message.contains(productService).not()) {
            message.add(productService)
            sharedPreferences.edit().putStringSet(SERVICE_IDS, message.toSet()).apply()
        }
    }

    private fun removeProductServicePermission(productService: String) {
        val message = getProductServicesSermissions().toMutableList()
        if (message.contains(productService)) {
            message.remove(productService)
            sharedPreferences.edit().putStringSet(SERVICE_IDS, message.toSet()).apply()
        }
    }

    // No separator is added, so "abc" becomes "tv.com.selvoro.sessioncontroller.ServiceKeyabc".
    private fun permissionKey(productService: String) = PREF_SERVICE_KEY + productService

    private fun getProductServicesSermissions() =
        sharedPreferences.getStringSet(SERVICE_IDS, emptySet()) ?: emptySet()

    companion object {
        private const val PREF_SERVICE_KEY = "tv.com.selvoro.sessioncontroller.ServiceKey"
        private const val SERVICE_IDS = "tv.com.selvoro.sessioncontroller.Services"

        // This must be registered before it is read, or an UninitializedPropertyAccessException is
        // thrown. A later register call replaces it.
        internal lateinit var instance: UserPermissionRepositoryProtocol
            private set

        fun register(repository: UserPermissionRepositoryProtocol) {
            instance = repository
        }

        fun register(preferences: SharedPreferences) {
            register(UserPermissionRepository(preferences))
        }
    }
}
