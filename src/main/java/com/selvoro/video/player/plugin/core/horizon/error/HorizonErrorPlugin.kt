/*
 * Reports player errors to the monitoring client. It listens for the ERROR event on the core, on
 * each container, and on each playback once it becomes active. For each error, it takes the
 * ErrorInfo from the event bundle, turns it into a HorizonErrorSchema and sends it through the
 * wrapper.
 */
package com.selvoro.video.player.plugin.core.horizon.error

import android.os.Bundle
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.Event
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry

class HorizonErrorPlugin(
    core: Core,
    private val horizonClientWrapper: HorizonClientWrapper
): HorizonCorePlugin2(core = core, name = "horizonerrorplugin") {

    init {
        listenTo(core, Event.ERROR.value, ::errorHandler)
        // Only containers already in core.containers at construction are subscribed here.
        core.containers.forEach {
            listenTo(it, Event.ERROR.value, ::errorHandler)
        }
    }

    private fun errorHandler(bundle: Bundle?) {
        // The ErrorInfo is read under a key equal to the event name itself.
        val errorInfo = bundle?.getParcelable<ErrorInfo>(Event.ERROR.value)
        errorInfo?.let {
            // The return leaves errorHandler entirely, so an error that arrives with no session id
            // is dropped.
            val sessionId = this.sessionId() ?: return
            horizonClientWrapper.send(
                event = HorizonErrorSchema(
                    videoSessionId = sessionId,
                    playerId = this.playerId(),
                    code = it.code.toString(),
                    message = it.message
                )
            )
        }
    }

    override fun onPlaybackActivated(playback: Playback) {
        // The subscription id goes into subscribedEvents rather than being discarded.
        subscribedEvents.add(listenTo(playback, Event.ERROR.value, ::errorHandler))
    }

    companion object {
        val entry = PluginEntry.Core(
            "horizonerrorplugin",
            HorizonErrorPluginFactory
        )
    }
}
