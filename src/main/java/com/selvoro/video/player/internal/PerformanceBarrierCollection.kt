/*
 * Holds one mutable finished flag, set at construction and changeable afterwards.
 */
package com.selvoro.video.player.internal

internal class PerformanceBarrierCollection(var finished: Boolean)
