/*
 * Core plugin that sends a Horizon session info event each time an activated playback finishes
 * loading a resource that carries video info. The factory wraps the shared HorizonPlugin client in
 * an event callback. The listener pulls the VideoInfo parcelable, runWithPlayerId supplies a
 * player id, and sendSessionInfo builds the request and sends it through the callback.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

internal class HorizonSessionInfoPlugin2(
    core: Core,
    private val horizonClientWrapper: HorizonEventCallback
) : HorizonPlugin(core, "horizonsessioninfoplugin") {

    companion object {
        val pluginEntry: PluginEntry.Core = PluginEntry.Core("horizonsessioninfoplugin", PluginFactory)
    }

    private object PluginFactory : (Core) -> CorePlugin {
        override fun invoke(core: Core): CorePlugin = HorizonSessionInfoPlugin2(
            core,
            HorizonEventCallback(HorizonPlugin.horizonClient)
        )
    }

    private fun observeVideoInfo(videoInfo: VideoInfo) = runWithPlayerId { playerId ->
        sendSessionInfo(playerId, videoInfo)
    }

    private fun sendSessionInfo(playerId: String, videoInfo: VideoInfo) {
        val event = HorizonSessionInfoRequest(
            playerId,
            videoInfo,
            getPlayerId2(),
            isSessionInfoEnabled(),
            false
        )
        horizonClientWrapper.sendEvent(event)
    }

    /**
     * Returns the ads-disabled option from core, which the request takes as its fourth argument.
     */
    private fun isSessionInfoEnabled(): Boolean = core.options.isDisableAds()

    override fun onPlaybackActivated(playback: Playback) {
        super.onPlaybackActivated(playback)
        // Listener ids are kept in playbackListenerIds, and events without a videoInfo entry are
        // ignored.
        playbackListenerIds.add(
            listenTo(playback, InternalEvent.DID_LOAD_RESOURCE.value) { userData ->
                userData?.getParcelable<VideoInfo>("videoInfo")?.let { observeVideoInfo(it) }
            }
        )
    }
}
