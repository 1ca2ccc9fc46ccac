/*
 * Abstracts both clocks so that code such as Stopwatch can be given a different time source.
 */
package com.selvoro.video.player.time

interface TimeProvider {
    val wallClockMillis: Long
    val uptimeMillis: Long
}
