/*
 * Pairs each seek direction with a sign: RIGHT is +1 and LEFT is -1.
 */
package com.selvoro.video.player.internal

internal enum class SeekDirection(val factor : Int) {
    RIGHT(1),
    LEFT(-1)
}
