/*
 * Describes the current item to the media session and turns skip-next and skip-previous requests
 * into events on the player core. Title and artist are fixed at construction, while duration and
 * seekability are read from playback each time a description is requested. Skip requests are not
 * applied to the player here; they are only forwarded as MEDIA_SESSION_ACTION events carrying an
 * action string for other listeners to handle.
 */
package com.selvoro.video.player.internal

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.os.bundleOf
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.toSeconds

class MediaSessionQueueNavigator(
    private val core: Core,
    private val playback: Playback,
    mediaSession: MediaSessionCompat,
    private val title: String,
    private val subtitle: String
) : TimelineQueueNavigator(mediaSession) {

    companion object {}

    /**
     * windowIndex is ignored, so every queue entry gets the same description.
     */
    override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
        // A negative duration tells the media session that the content is not seekable.
        val duration = if (playback.canSeek) playback.duration.toSeconds() * 1000L else -1L
        val extras = Bundle()
        extras.putLong("android.media.metadata.DURATION", duration)
        // A value of 0 marks the item as regular content rather than an advertisement.
        extras.putLong("android.media.metadata.ADVERTISEMENT", 0L)
        // The subtitle is exposed under the artist key.
        extras.putString("android.media.metadata.ARTIST", subtitle)
        return MediaDescriptionCompat.Builder()
            .setExtras(extras)
            .setTitle(title)
            .build()
    }

    // Skip to previous (16) and skip to next (32).
    override fun getSupportedQueueNavigatorActions(player: Player): Long = 48L

    override fun onSkipToNext(player: Player) {
        // Both skip handlers differ only in the action string they send.
        core.trigger(
            Event.MEDIA_SESSION_ACTION.value,
            bundleOf(EventData.ACTION.value to "skip_to_next")
        )
    }

    override fun onSkipToPrevious(player: Player) {
        core.trigger(
            Event.MEDIA_SESSION_ACTION.value,
            bundleOf(EventData.ACTION.value to "skip_to_previous")
        )
    }
}
