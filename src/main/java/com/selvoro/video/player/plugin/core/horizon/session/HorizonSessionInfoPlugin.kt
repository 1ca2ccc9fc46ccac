/*
 * Sends a session description each time media metadata loads. When the active playback fires
 * DID_LOAD_MEDIA_METADATA, the VideoInfo from its bundle is combined with the session id and the
 * player id into a HorizonSessionSchema and passed to the client wrapper. The plugin is created
 * through its PluginEntry, which builds its own client wrapper from HorizonCorePlugin2.provide().
 */
package com.selvoro.video.player.plugin.core.horizon.session

import android.os.Bundle
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry

internal class HorizonSessionInfoPlugin(
    core: Core,
    private val horizonClientWrapper: HorizonClientWrapper
) : HorizonCorePlugin2(core, name = name) {

    companion object {
        /**
         * The same value serves as the plugin name passed to the superclass and as the key of the
         * registry entry.
         */
        private const val name = "horizonsessioninfoplugin"
        val entry = PluginEntry.Core(name) {
            HorizonSessionInfoPlugin(
                it,
                HorizonClientWrapper(HorizonCorePlugin2.provide())
            )
        }
    }

    /**
     * A bundle without a "videoInfo" parcelable is ignored, so no session info is sent for it.
     */
    private val onDidLoadMediaMetadata: (Bundle?) -> Unit = {
        it?.getParcelable<VideoInfo>("videoInfo")?.run {
            sendSessionInfo(this)
        }
    }

    override fun onPlaybackActivated(playback: Playback) {
        super.onPlaybackActivated(playback)
        subscribedEvents.add(listenTo(playback, InternalEvent.DID_LOAD_MEDIA_METADATA.value, onDidLoadMediaMetadata))
    }

    private fun sendSessionInfo(videoInfo: VideoInfo) {
        // Publishing happens only inside the withSessionId callback, so the session id comes from
        // the base class and not from VideoInfo.
        withSessionId { videoSessionId ->
            publishSession(
                videoSessionId,
                videoInfo
            )
        }
    }

    private fun publishSession(
        videoSessionId: String,
        videoInfo: VideoInfo
    ) {
        HorizonSessionSchema(
            videoSessionId = videoSessionId,
            videoInfo = videoInfo,
            playerId = playerId()
        ).let {
            horizonClientWrapper.send(it)
        }
    }
}
