/*
 * Sets out the language options panel: show and hide toggle it, and setMediaOptions supplies the
 * offered audio and subtitle languages with the current picks.
 */
package com.selvoro.video.player.androidtv

interface PlayerMediaOptions {
    fun show()
    fun hide()
    fun setMediaOptions(audioLanguages: Set<String>,
                        selectedAudioLanguage: String,
                        subtitleLanguages: Set<String>,
                        selectedSubtitleLanguage: String)
    fun isVisible(): Boolean
}
