/*
 * Buckets a millisecond duration into a minute-range label using the bounds 0, 1, 2, 3, 4, 5, 7
 * and 10.
 */
package com.selvoro.video.player.util

object TimeRangeFormatter {

    @JvmStatic
    fun format(duration: Int): String {
        val duration10Min = intArrayOf(0, 1, 2, 3, 4, 5, 7, 10)
        val minutes = duration / 60000.0

        var index = 0
        // Stops at the first bound not below the minutes: 150000 ms is 2.5 minutes, index 3,
        // giving "02:01 - 03:00".
        while (index < duration10Min.size && minutes > duration10Min[index]) {
            index++
        }

        return when {
            index == 0 -> "undefined"
            index < duration10Min.size -> String.format("%02d:0%d - %02d:00", duration10Min[index - 1], if (index != 0) 1 else 0, duration10Min[index])
            else -> "10:01 +"
        }
    }

}
