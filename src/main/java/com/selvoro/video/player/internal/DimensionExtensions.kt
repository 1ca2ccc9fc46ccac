package com.selvoro.video.player.internal

/**
 * A value as a Youbora dimension: its text, or "undefined" when there is none.
 */
internal fun Any?.toDimension(): String = this?.toString() ?: "undefined"
