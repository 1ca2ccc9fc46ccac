/*
 * Wraps an HTTP status and body and classifies the code by range. Codes in 300–399 or outside
 * 200–599 are neither success nor error.
 */
package com.selvoro.video.player.internal

internal data class Response(
    private val status: HttpStatus,
    val body: String
) {

    val isError get() = isClientError || isServerError

    val isClientError get() = status.statusCode in 400..499

    val isServerError get() = status.statusCode in 500..599

    val isSuccess get()  = status.statusCode in 200..299
}
