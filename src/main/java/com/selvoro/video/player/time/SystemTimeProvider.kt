/*
 * Supplies real clocks: wall-clock time from System.currentTimeMillis and time since boot from
 * SystemClock.uptimeMillis.
 */
package com.selvoro.video.player.time

import android.os.SystemClock

class SystemTimeProvider : TimeProvider {
    override val wallClockMillis: Long
        get() = System.currentTimeMillis()

    override val uptimeMillis: Long
        get() = SystemClock.uptimeMillis()
}
