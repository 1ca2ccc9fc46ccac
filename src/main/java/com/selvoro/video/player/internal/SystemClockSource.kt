/*
 * Supplies time from two clocks: uptime since boot, which excludes deep sleep, and wall-clock
 * time.
 */
package com.selvoro.video.player.internal

import android.os.SystemClock

class SystemClockSource : TimeProvider {
    override val startTimeMillis: Long get() = SystemClock.uptimeMillis()

    override val currentTimeMillis: Long get() = System.currentTimeMillis()
}
