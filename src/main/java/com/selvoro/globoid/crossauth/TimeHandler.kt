/*
 * Schedules a callback to run after a delay in milliseconds, with reset defined by each
 * implementation.
 */
package com.selvoro.globoid.crossauth

interface TimeHandler {
    fun postDelayed(callback: () -> Unit, timeMillis: Long)
    fun reset()
}
