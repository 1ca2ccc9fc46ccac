/*
 * Carries the id, user message and glbId from a login response.
 */
package tv.com.selvoro.sessioncontroller.domain

data class LoginResponseModel(
    val id: String,
    val userMessage: String,
    val glbId: String
)
