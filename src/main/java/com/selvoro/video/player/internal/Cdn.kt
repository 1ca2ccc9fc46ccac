package com.selvoro.video.player.internal

/**
 * A CDN a resource is served from; isValidationFailed only means something when isValidated.
 */
class Cdn(val id: String, val name: String, val isValidated: Boolean, val isValidationFailed: Boolean)
