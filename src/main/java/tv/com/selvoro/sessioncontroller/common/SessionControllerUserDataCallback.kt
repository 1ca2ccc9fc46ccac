package tv.com.selvoro.sessioncontroller.common

import tv.com.selvoro.sessioncontroller.domain.UserDataModel

/**
 * Simple contract used when requesting updated user data during the validation workflow
 */
interface SessionControllerUserDataCallback {
    /**
     * Contract callback called when user data was successfully received and updated within the user session
     */
    fun sessionControllerDidRequestUserData(newUser: UserDataModel)

    /**
     * Contract callback called when user data was not successfully received
     */
    fun sessionControllerDidFailToRequestUserData(error: Throwable?)
}
