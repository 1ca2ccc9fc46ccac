package com.selvoro.video.player.internal

/**
 * Adult content requested without the option that allows restricted content.
 */
internal class RestrictedStreamError : PlayerError()
