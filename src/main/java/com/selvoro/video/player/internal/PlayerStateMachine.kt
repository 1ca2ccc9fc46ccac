package com.selvoro.video.player.internal

/**
 * Told where the playback position stands against a cuepoint range (see CuepointTimeRange).
 */
internal interface PlayerStateMachine {
    fun onInTimeRange()
    fun onAttachedTimeRange()
    fun onOutsideTimeRange()
}
