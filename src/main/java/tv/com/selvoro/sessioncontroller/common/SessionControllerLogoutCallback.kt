package tv.com.selvoro.sessioncontroller.common

/**
 * Simple contract used to know when the logout workflow has finished
 */
interface SessionControllerLogoutCallback {
    /**
     * Contract callback called when the user session was finished and its stored data erased
     */
    fun sessionControllerDidFinishLogout()
}
