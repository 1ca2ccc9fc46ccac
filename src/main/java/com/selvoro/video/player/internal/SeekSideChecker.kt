/*
 * True left of half the width; width 101 puts x=50 on the right.
 */
package com.selvoro.video.player.internal

fun isInLeftHalf(playbackWidth: Int, xAxisPosition: Int) = xAxisPosition < playbackWidth / 2
