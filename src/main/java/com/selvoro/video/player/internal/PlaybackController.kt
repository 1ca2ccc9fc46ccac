/*
 * Declares start, stop, pause and resume controls, with listeners for start and stop.
 */
package com.selvoro.video.player.internal

internal interface PlaybackController {
    fun start()
    fun addStartListener(listener: () -> Unit)
    fun stop()
    fun addStopListener(listener: () -> Unit)
    fun pause()
    fun resume()
}
