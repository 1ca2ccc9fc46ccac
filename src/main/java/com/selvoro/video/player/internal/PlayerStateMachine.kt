package com.selvoro.video.player.internal

/**
 * What a cuepoint time range tells about the position: inside the range's first seconds, in the
 * rest of the range, or outside it.
 */
internal interface PlayerStateMachine {
    fun onInTimeRange()
    fun onAttachedTimeRange()
    fun onOutsideTimeRange()
}
