/*
 * Builds the set of playback event names to listen for. Four ad events form the base, and each
 * implementation's addEvents extends them.
 */
package com.selvoro.video.player.playback

import com.selvoro.video.player.base.PlayerEvent

interface PlaybackEvents {
    fun addEvents(playbackEventsToListen: MutableSet<String>): MutableSet<String>

    /**
     * Any event that addEvents adds again collapses into the set.
     */
    fun defaultPlaybackEvents(): MutableSet<String> {
        return addEvents(mutableSetOf(
                PlayerEvent.WILL_PLAY_AD.value,
                PlayerEvent.PLAYING_AD.value,
                PlayerEvent.DFP_WILL_REMOVE_AD_CONTENT.value,
                PlayerEvent.DID_COMPLETE_ALL_ADS.value
        ))
    }
}
