package com.selvoro.video.player.internal

/**
 * A failure of the request itself (no reply, a server error): the retrying clients try again.
 */
internal interface ApiError
