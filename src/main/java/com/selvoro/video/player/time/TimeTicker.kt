/*
 * Contract for a repeating action: schedule sets the period and the action, start begins ticking,
 * and cancel stops it.
 */
package com.selvoro.video.player.time

interface TimeTicker {

    fun start()

    fun schedule(periodMillis: Long, action: () -> Unit)

    fun cancel()
}
