package com.selvoro.video.player.internal

/**
 * Buckets a duration into a minute range: 150000 ms is 2.5 minutes, which stops at index 3 and
 * gives "02:01 - 03:00". Zero or less gives "undefined", and over 10 minutes gives "10:01 +".
 */
fun formatDurationRange(durationInMiliSecs: Int): String {
    val lowerLimits = intArrayOf(0, 1, 2, 3, 4, 5, 7, 10)
    val durationInMinutes = durationInMiliSecs / 60000.0
    var selectedIndex = 0
    while (selectedIndex < lowerLimits.size && durationInMinutes > lowerLimits[selectedIndex]) {
        selectedIndex++
    }
    if (selectedIndex == 0) {
        return "undefined"
    }
    if (selectedIndex < lowerLimits.size) {
        return "%02d:0%d - %02d:00".format(
            lowerLimits[selectedIndex - 1],
            if (selectedIndex != 0) 1 else 0,
            lowerLimits[selectedIndex]
        )
    }
    return "10:01 +"
}
