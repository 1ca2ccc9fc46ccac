/*
 * Declares a timer that runs an action repeatedly at an interval, with start and stop controls.
 */
package com.selvoro.video.player.internal

internal interface RepeatingTimer {
    fun scheduleRepeating(interval: Long, action: () -> Unit)
    fun start()
    fun stop()
}
