/*
 * Records player events for a tracking client: each published event is packed into a schema with
 * the active container id, the current playback position and a sequence number, then sent. The
 * position depends on video metadata captured when a playback reports a loaded resource, so events
 * published before that carry a null position.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import android.os.Bundle
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.internal.HorizonEventCallback
import com.selvoro.video.player.internal.HorizonEventSchema
import com.selvoro.video.player.internal.HorizonPlugin
import com.selvoro.video.player.internal.VideoInfo
import com.selvoro.video.player.internal.eventCounter
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback

internal abstract class HorizonEventTracker(
    core: Core,
    private val horizonClientWrapper: HorizonEventCallback,
    name: String
) : HorizonPlugin(core, name) {

    /**
     * Holds the last metadata seen; a null bundle or one missing the key keeps the previous value
     * rather than clearing it.
     */
    private var videoInfo: VideoInfo? = null
    private fun handleLoadMetadata(bundle: Bundle?) {
        bundle?.getParcelable<VideoInfo>("videoInfo")?.let {
            videoInfo = it
        }
    }

    /**
     * Live streams report currentTime and others report position, both truncated to Int; null
     * until metadata arrives.
     */
    private fun currentPlaybackPosition(): Int? {
        return videoInfo?.run {
            if (isLive) {
                core.activePlayback?.currentTime?.toInt()
            } else {
                core.activePlayback?.position?.toInt()
            }
        }
    }

    override fun onPlaybackActivated(playback: Playback) {
        playbackListenerIds.add(
            listenTo(playback, InternalEvent.DID_LOAD_RESOURCE.value, this::handleLoadMetadata)
        )
    }

    private fun publishEvent(event: String, value: String?, subject: String?) {
        val schema = HorizonEventSchema(
            activeContainerId,
            event,
            value,
            currentPlaybackPosition(),
            core.sharedData.eventCounter,
            subject
        )
        horizonClientWrapper.sendEvent(schema)
        // The counter is read before sending and increased after, so a counter at 0 stamps this
        // event 0 and the next one 1; it lives in core shared data, so every tracker on the same
        // core draws from one sequence.
        core.sharedData.eventCounter++
    }

    protected open fun handleEvent(event: String, value: String? = null, subject: String? = null) {
        runWithPlayerId {
            publishEvent(event, value, subject)
        }
    }

}
