package tv.com.selvoro.sessioncontroller.common

/**
 * Validation outcomes; when wrapped by onMain, every method is delivered on the main thread.
 */
interface SessionControllerUserValidationCallback {
    /**
     * Contract callback called when user session has expired
     */
    fun sessionControllerUserSessionDidExpired()

    /**
     * Contract callback called when user has validate
     */
    fun sessionControllerUserValidationDidFinish()

    /**
     * Contract callback called when user was not validate
     */
    fun sessionControllerUserValidationDidFail(error: Throwable)
}
