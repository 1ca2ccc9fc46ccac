/*
 * Three statuses a position can have relative to time ranges.
 */
package com.selvoro.video.player.internal

internal enum class TimeRangeStatus {
    InTimeRange,
    InAttachedTimeRange,
    InOutsideTimeRange
}
