package com.selvoro.video.player.internal

/**
 * The video session service could not serve the request; the fallback host is asked instead.
 */
internal interface VideoSessionServiceError
