package tv.com.selvoro.sessioncontroller.tv.globoId

/**
 *    Authentication status of a GloboIdAuthToken.
 */
enum class GloboIdAuthTokenStatus {
    PENDING,
    AUTHENTICATED,
    EXPIRED
}
