/*
 * Wraps an optional status code and throwable, and reports the wrapped error's message and stack
 * trace in place of its own.
 */
package tv.com.selvoro.sessioncontroller.domain

class LoginError(val code: Int?, val error: Throwable?) : Throwable() {
    override val message: String?
        get() = error?.message

    /**
     * Reports the wrapped error's own cause, not the wrapped error itself.
     */
    override val cause: Throwable?
        get() = error?.cause

    override fun getStackTrace(): Array<StackTraceElement> {
        return error?.stackTrace ?: arrayOf()
    }

    override fun getLocalizedMessage(): String {
        // Falls back to fixed text when there is no wrapped error or it has no localized message.
        return error?.localizedMessage ?: "no-message"
    }
}
