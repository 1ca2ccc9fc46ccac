/*
 * Maps numeric HTTP status codes onto a closed set of shared singleton statuses, with Unknown
 * carrying any other code, so a `when` over HttpStatus can be exhaustive.
 */
package com.selvoro.video.player.internal

sealed class HttpStatus(open val statusCode: Int) {

    companion object Factory {
        /**
         * Compares against each object's statusCode: 404 yields the shared NotFound instance,
         * while 302 yields a new Unknown(302).
         */
        internal fun fromCode(code: Int): HttpStatus {
            return when (code) {
                Ok.statusCode -> Ok
                NoContent.statusCode -> NoContent
                BadRequest.statusCode -> BadRequest
                Unauthorized.statusCode -> Unauthorized
                NotFound.statusCode -> NotFound
                InternalServerError.statusCode -> InternalServerError
                else -> Unknown(code)
            }
        }
    }

    object Ok : HttpStatus(200)
    object NoContent : HttpStatus(204)
    object BadRequest : HttpStatus(400)
    object Unauthorized : HttpStatus(401)
    object NotFound : HttpStatus(404)
    object InternalServerError : HttpStatus(500)

    /**
     * As a data class, two Unknown values with the same code compare equal.
     */
    internal data class Unknown internal constructor(private val code: Int) : HttpStatus(code) {
        override val statusCode = code
    }
}
