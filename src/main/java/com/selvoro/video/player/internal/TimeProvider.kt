/*
 * Abstracts the current and start times in milliseconds behind an interface.
 */
package com.selvoro.video.player.internal

interface TimeProvider {
    val currentTimeMillis: Long
    val startTimeMillis: Long
}
