/*
 * Reads milliseconds since boot, not counting deep sleep, through SystemClock.
 */
package com.selvoro.video.player.internal

import android.os.SystemClock

internal object SystemClockUtils {
    fun getUptimeMillis(): Long = SystemClock.uptimeMillis()
}

internal fun andySystemClock(): Long = SystemClockUtils.getUptimeMillis()
