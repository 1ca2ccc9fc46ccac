package com.selvoro.video.player.plugin.core.util

object HalfComparator {
    /**
     * Whether x lies in the left half of a width: with 1920, 959 is left and 960 is right.
     */
    fun isLeftHalf(width: Int, x: Int): Boolean = x < width / 2
}
