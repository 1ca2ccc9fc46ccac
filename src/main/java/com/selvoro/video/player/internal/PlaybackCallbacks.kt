/*
 * Lifecycle hooks for playback start, stop, pause and resume.
 */
package com.selvoro.video.player.internal

interface PlaybackCallbacks {
    fun onStart()
    fun onStop()
    fun onPause()
    fun onResume()
}
