/*
 * Playback event filter that adds the internal resource-loaded event to the set it receives and
 * returns that same set.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.InternalEvent

internal class ResourceLoadEventFilter : PlaybackEventFilter() {
    override fun filterPlaybackEvents(playbackEventsToListen: MutableSet<String>): MutableSet<String> {
        playbackEventsToListen.add(InternalEvent.DID_LOAD_RESOURCE.value)
        return playbackEventsToListen
    }
}
