/*
 * Stores one UserDataModel as JSON in private SharedPreferences under a single key, and passes
 * per-service permission flags on to the UserPermissionRepository singleton. The companion keeps a
 * process-wide instance that register sets. register(context) opens the preferences, registers
 * UserPermissionRepository and only then builds this class, because construction reads
 * UserPermissionRepository.instance.
 */
package tv.com.selvoro.sessioncontroller.tv.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepository
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepositoryProtocol

class UserDataRepository(preferences: SharedPreferences): UserDataRepositoryProtocol {
    private val serializer: Gson by lazy { Gson() }
    private val sharedPreferences = preferences
    /**
     * Read at construction time, so UserPermissionRepository must already be registered, which
     * register(context) ensures at 284 before 285.
     */
    private val userPermissionRepository: UserPermissionRepositoryProtocol = UserPermissionRepository.instance

    override fun getUserData(): UserDataModel? {
        return try {
            // With no stored value, Gson.fromJson gets null and returns null; malformed JSON
            // throws and is turned into null below.
            sharedPreferences.getString(PROFILE_CODE_KEY, null).let {
                serializer.fromJson(it, UserDataModel::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun saveUserData(profile: UserDataModel) {
        val json = serializer.toJson(profile)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString(PROFILE_CODE_KEY, json).apply()
    }

    override fun deleteUserData() {
        // Permissions are cleared together with the profile, so a later user does not inherit
        // them.
        userPermissionRepository.deleteAllPermissions()
        sharedPreferences.edit().remove(PROFILE_CODE_KEY).apply()
    }

    /**
     *    Retrieves if the user have permission for [productService].
     */
    override fun getHasPermission(productService: String): Boolean {
        return userPermissionRepository.getHasPermission(productService)
    }

    /**
     *    Save if a user have permission to use a service.
     *
     *    - Parameter productService: Name of the service.
     *    - Parameter bool: If the user has or not permission
     */
    override fun saveHasPermission(productService: String, bool: Boolean) {
        userPermissionRepository.saveHasPermission(productService, bool)
    }

    companion object {
        private const val PREF_NAME = "tv.com.selvoro.sessioncontroller.Preferences"
        private const val PROFILE_CODE_KEY = "tv.com.selvoro.sessioncontroller.UserProfileKey"

        /**
         * lateinit: reading it before either register call throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var instance: UserDataRepositoryProtocol
            private set

        /**
         * Accepts any implementation and replaces the current instance on every call.
         */
        fun register(repository: UserDataRepositoryProtocol) {
            instance = repository
        }

        fun register(context: Context) {
            val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            UserPermissionRepository.register(preferences)
            register(UserDataRepository(preferences))
        }
    }


}
