package com.selvoro.video.player.time

/**
 * The wall-clock time in milliseconds, the default clock of the player's timers.
 */
fun andySystemClock(): Long = System.currentTimeMillis()
