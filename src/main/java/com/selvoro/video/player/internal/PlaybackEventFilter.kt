/*
 * Supplies the ad playback event names a listener subscribes to. Subclasses can narrow the set by
 * overriding filterPlaybackEvents, which by default returns it unchanged.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.PlayerEvent

internal abstract class PlaybackEventFilter {
    /**
     * Each call receives a new mutable set, so overrides may remove entries in place.
     */
    open fun filterPlaybackEvents(playbackEventsToListen: MutableSet<String>): Set<String> {
        return playbackEventsToListen
    }

    fun getAdPlaybackEvents(): Set<String> = filterPlaybackEvents(
        mutableSetOf(
            PlayerEvent.WILL_PLAY_AD.value,
            PlayerEvent.PLAYING_AD.value,
            PlayerEvent.DFP_DID_REMOVE_AD_CONTENT.value,
            PlayerEvent.DID_COMPLETE_ALL_ADS.value
        )
    )
}
