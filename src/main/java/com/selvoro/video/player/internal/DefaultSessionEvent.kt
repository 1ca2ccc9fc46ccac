package com.selvoro.video.player.internal

/**
 * The device clock differs from the server's.
 */
internal class DefaultSessionEvent : PlayerError(), TooManyRequestsErrorHandler
