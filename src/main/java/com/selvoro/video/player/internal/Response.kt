package com.selvoro.video.player.internal

internal data class Response(
    private val status: Status,
    val body: String
) {

    /**
     * Codes outside 200 to 599, such as 1xx or 3xx, are neither success nor error.
     */
    val isError get() = isClientError || isServerError

    val isClientError get() = status.code in 400..499

    val isServerError get() = status.code in 500..599

    val isSuccess get()  = status.code in 200..299
}
