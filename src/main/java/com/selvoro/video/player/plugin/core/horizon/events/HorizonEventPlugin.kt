/*
 * Abstract base for plugins that report single player events. A subclass calls dispatchEvent,
 * which runs sendEvent inside the withSessionId callback to build a HorizonEventSchema and hand it
 * to the client wrapper. Metadata loaded on the active playback is cached in videoInfo, and it
 * decides whether a playhead time is attached. The event counter is kept in core.sharedData, so
 * everything holding that shared data sees the same count, not just this plugin.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import android.os.Bundle
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import com.selvoro.video.player.internal.getEventCounter
import com.selvoro.video.player.internal.setEventCounter
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback

abstract class HorizonEventPlugin(
    core: Core,
    private val horizonClientWrapper: HorizonClientWrapper,
    name: String
) : HorizonCorePlugin2(core, name = name) {

    /**
     * Stays null until DID_LOAD_MEDIA_METADATA delivers a VideoInfo, and while it is null events
     * carry no playhead time.
     */
    private var videoInfo: VideoInfo? = null

    protected fun dispatchEvent(event: String, value: String? = null, subject: String? = null) {
        withSessionId { videoSessionId ->
            sendEvent(videoSessionId, event, value, subject)
        }
    }

    private fun sendEvent(videoSessionId: String, event: String, value: String?, subject: String?) {

        HorizonEventSchema(
            videoSessionId = videoSessionId,
            event = event,
            value = value,
            playHeadTime = playheadTime(),
            counter = core.sharedData.getEventCounter(),
            subject = subject
        ).let {
            horizonClientWrapper.send(it)
        }

        // The counter is incremented only after the send, so the schema carries the value from
        // before the increment: with a counter of 4, the event goes out with 4 and the stored
        // value becomes 5.
        core.sharedData.apply {
            setEventCounter(this.getEventCounter() + 1)
        }
    }

    private fun handleLoadMetadata(bundle: Bundle?) {
        // A null bundle or a missing "videoInfo" entry leaves the previously cached value in
        // place.
        bundle?.getParcelable<VideoInfo>("videoInfo")?.let {
            videoInfo = it
        }
    }

    // Playhead position is only reported for non-live videos
    private fun playheadTime(): Double? {
        // Returns null when no metadata has arrived yet, when the video is live, or when there is
        // no active playback.
        return videoInfo?.run {
            if (!isLive) core.activePlayback?.position else null
        }
    }

    override fun onPlaybackActivated(playback: Playback) {
        subscribedEvents.add(
            listenTo(playback, InternalEvent.DID_LOAD_MEDIA_METADATA.value, ::handleLoadMetadata)
        )
    }
}
