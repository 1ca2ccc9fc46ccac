/*
 * Keeps the signed-in user's authorizer profile as Gson JSON under one SharedPreferences key and
 * rebuilds a UserDataModel from it on request. A process-wide instance is installed through
 * register and read through getInstance. register(Context) opens the private preferences file,
 * hands that same SharedPreferences to UserPermissionRepository, and then builds this repository
 * on top of it. Permission reads and writes, and the permission part of deletion, are forwarded to
 * that permission repository, so both stores share one preferences file.
 */
package tv.com.selvoro.sessioncontroller.mobile.repository

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import tv.com.selvoro.sessioncontroller.domain.UserAuthorizer
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepository
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepositoryProtocol

internal class UserDataRepository private constructor(private val sharedPreferences: SharedPreferences) : UserDataRepositoryProtocol {

  companion object {

    private const val PROFILE_CODE_KEY = "tv.com.selvoro.sessioncontroller.UserProfileKey"
    private const val PREF_NAME = "tv.com.selvoro.sessioncontroller.Preferences"

    /**
     * Unset until a register call runs; calling getInstance before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var instance: UserDataRepositoryProtocol

    internal fun getInstance(): UserDataRepositoryProtocol = instance

    /**
     * Any implementation may be installed here, and each register call replaces the previous
     * instance.
     */
    fun register(repository: UserDataRepositoryProtocol) {
      instance = repository
    }

    fun register(context: Context) {
      val sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
      // Must run before the constructor below, since the constructor reads
      // UserPermissionRepository.instance when the object is built.
      UserPermissionRepository.register(sharedPreferences)
      register(UserDataRepository(sharedPreferences))
    }
  }

  private val serializer: Gson by lazy { Gson() }
  /**
   * Read once at construction, so a later UserPermissionRepository.register does not reach a
   * repository that already exists.
   */
  private val userPermissionRepository: UserPermissionRepositoryProtocol = UserPermissionRepository.instance

  override fun getUserData(sessionUser: SessionUser): UserDataModel? {
    val authorizerData = getAuthorizerData()
    val userDataModel = UserDataModelFactory().makeUserData(sessionUser, authorizerData)
    return userDataModel
  }

  private fun getAuthorizerData(): UserAuthorizer? {
    // A missing key gives a null string, which Gson turns into null. Malformed JSON throws and is
    // also mapped to null, so callers cannot tell absence from corruption.
    return try {
      val authorizerData = sharedPreferences.getString(PROFILE_CODE_KEY, null)
      serializer.fromJson(authorizerData, UserAuthorizer::class.java)
    } catch (exception: Exception) {
      null
    }
  }

  override fun saveUserData(profile: UserAuthorizer?) {
    if (profile != null) {
      val userProfileString = serializer.toJson(profile)
      sharedPreferences.edit().putString(PROFILE_CODE_KEY, userProfileString).apply()
    } else {
      sharedPreferences.edit().remove(PROFILE_CODE_KEY).apply()
    }
  }

  /**
   * Permissions are cleared before the profile. apply updates the in-memory preferences at once
   * and writes to disk in the background.
   */
  override fun deleteUserData() {
    userPermissionRepository.deleteAllPermissions()
    sharedPreferences.edit().remove(PROFILE_CODE_KEY).apply()
  }

  override fun getHasPermission(productService: String): Boolean {
    return userPermissionRepository.getHasPermission(productService)
  }

  override fun saveHasPermission(productService: String, bool: Boolean) {
    userPermissionRepository.saveHasPermission(productService, bool)
  }
}
