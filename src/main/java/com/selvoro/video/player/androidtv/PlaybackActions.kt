/*
 * Callbacks the hosting activity implements so fragments can forward playback controls and chosen
 * audio or subtitle languages.
 */
package com.selvoro.video.player.androidtv

interface PlaybackActions {
    fun onMoreOption()
    fun onFragmentPlayPause()
    fun onRewardSeek()
    fun onFastForwardSeek()
    fun onAudioSelected(language: String)
    fun onSubtitleSelected(language: String)
}
