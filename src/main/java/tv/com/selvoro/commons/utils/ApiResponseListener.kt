package tv.com.selvoro.commons.utils

/**
 * Exactly one method is called per request: onSuccess with the body, onFailure for an HTTP error,
 * onNetworkFailure when no response arrived.
 */
interface ApiResponseListener<T> {
    fun onSuccess(response: T)
    fun onFailure(response: Throwable)
    fun onNetworkFailure(error: Throwable? = null)
}
