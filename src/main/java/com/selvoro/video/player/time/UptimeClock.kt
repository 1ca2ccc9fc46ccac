/*
 * Returns SystemClock.uptimeMillis, the same value that SystemTimeProvider exposes as
 * uptimeMillis.
 */
package com.selvoro.video.player.time

import android.os.SystemClock

fun andySystemClock(): Long = SystemClock.uptimeMillis()
