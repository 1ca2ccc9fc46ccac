/*
 * Sets out the on-screen playback controls: showing and hiding them, updating time and buffer,
 * switching the play, pause and settings icons, and setting the title and description.
 */
package com.selvoro.video.player.androidtv

interface PlayerMediaControl {
    data class VideoInformation(var title: String, var description: String) {
        companion object {
            /**
             * Both fields are empty strings, for when no video details are known.
             */
            fun empty() = VideoInformation("", "")
        }
    }

    fun show(fading: Boolean)
    fun hide()
    fun isVisible(): Boolean
    fun updateTimeOnView(position: Double, duration: Double)
    fun updateBuffer(currentTimeBuffered: Double?)
    fun enablePlayIcon()
    fun enablePauseIcon()
    fun enableSettingsIcon()

    fun setVideoInformation(videoInformation: VideoInformation)
}
