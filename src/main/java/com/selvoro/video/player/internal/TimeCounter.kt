package com.selvoro.video.player.internal

/**
 * A video session's watch and stalling time counter: the player's stopwatch.
 */
typealias TimeCounter = com.selvoro.video.player.time.Stopwatch
