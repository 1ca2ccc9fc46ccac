/*
 * Extends the default playback event set with the media-metadata-loaded event.
 */
package com.selvoro.video.player.playback

import com.selvoro.video.player.base.InternalEvent

class MetadataEvents : PlaybackEvents {

    /**
     * Adds the event to the set it is given and returns that same set.
     */
    override fun addEvents(playbackEventsToListen: MutableSet<String>): MutableSet<String> {
        playbackEventsToListen.add(InternalEvent.DID_LOAD_MEDIA_METADATA.value)
        return playbackEventsToListen
    }
}
