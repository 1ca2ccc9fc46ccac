package tv.com.selvoro.sessioncontroller.mobile.repository

import tv.com.selvoro.sessioncontroller.domain.UserAuthorizer
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

/**
 * Callers reach this through UserDataRepository.getInstance(), so register(repository) can swap in
 * another implementation.
 */
internal interface UserDataRepositoryProtocol {

  /**
   * Returns `UserDataModel` built from the saved user profile
   */
  fun getUserData (sessionUser: SessionUser) : UserDataModel?

  /**
   * Saves `UserAuthorizer`, or removes the saved one when null
   */
    fun saveUserData (profile: UserAuthorizer?)

  /**
   * Removes the saved user data
   */
  fun deleteUserData ()

  /**
   * Looks up the saved permission flag for this product service.
   */
  fun getHasPermission(productService: String): Boolean

  fun saveHasPermission(productService: String, bool: Boolean)
}
