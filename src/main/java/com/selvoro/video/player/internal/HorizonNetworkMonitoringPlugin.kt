/*
 * Sends periodic network statistics for the active playback through a HorizonEventCallback. When a
 * playback loads a resource with VideoInfo, the plugin stores the resource's session id, resets
 * the sequence counter and schedules a repeating heartbeat. The heartbeat starts on the first
 * PLAYING event, and error, stop and complete events stop it. Each tick builds a
 * NetworkMonitoringSchema from the active playback and the container's session stats, sends it,
 * then advances sequenceNumber, which a reload resets to 1.
 */
package com.selvoro.video.player.internal

import android.os.Bundle
import com.selvoro.video.player.base.InternalEvent
import io.meltaria.player.base.Event
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import kotlin.math.max

/**
 * Plugin that periodically collects network data (bitrate, bandwidth, frames and stalling time)
 * and sends it through the Horizon client.
 */
internal class HorizonNetworkMonitoringPlugin(
        core: Core,
        private val heartbeat: RepeatingTimer,
        private val horizonClientWrapper: HorizonEventCallback,
        private val timeProvider: TimeProvider
) : HorizonPlugin(core, "horizonNetworkMonitoringPlugin") {

    companion object {
        /**
         * The factory wires in a PeriodicTimer, a callback around the shared Horizon client and
         * the system clock.
         */
        val entry = PluginEntry.Core(
                name = "horizonNetworkMonitoringPlugin",
                factory = { core ->
                    HorizonNetworkMonitoringPlugin(
                            core = core,
                            heartbeat = PeriodicTimer(),
                            horizonClientWrapper = HorizonEventCallback(HorizonPlugin.horizonClient),
                            timeProvider = SystemClockSource()
                    )
                }
        )
    }

    private var sessionId: String? = null
    private var sequenceNumber = 1
    private val eventHandlers = mapOf(
            InternalEvent.DID_LOAD_RESOURCE.value to ::mediaMetadataHandler,
            Event.ERROR.value to { _: Bundle? -> heartbeat.stop() },
            Event.DID_STOP.value to { _: Bundle? -> heartbeat.stop() },
            Event.DID_COMPLETE.value to { _: Bundle? -> heartbeat.stop() })

    /**
     * Live streams always use 60000; otherwise 5% of duration with a floor of 15000, so duration
     * 600000 gives 30000 and duration 100000 gives 5000, raised to 15000.
     */
    private fun heartbeatInterval(videoInfo: VideoInfo): Long {
        return if (videoInfo.isLive)
            60000
        else max(15000, (videoInfo.duration * 0.05).toLong())
    }

    private fun mediaMetadataHandler(extras: Bundle?) {
        // Without extras or a VideoInfo the handler returns early, so no heartbeat is scheduled
        // for that load.
        val videoInfo = extras?.getParcelable<VideoInfo>("videoInfo") ?: return
        // A null resource leaves sessionId null, and the events then carry a null session field.
        sessionId = videoInfo.resource?.pop

        resetSequence()
        heartbeat.scheduleRepeating(heartbeatInterval(videoInfo), ::heartbeatTick)
    }

    private fun send(videoSessionId: String) {
        val sessionStats =
                core.activeContainer?.sharedData?.sessionStats ?: return
        val event = NetworkMonitoringSchema(
                sequenceNumber,
                sessionStats.stallingTimeCounter.getElapsed().toInt(),
                (core.activePlayback?.bitrate ?: -1).toInt(),
                timeProvider.currentTimeMillis,
                videoSessionId,
                core.activePlayback?.decodedFrames ?: -1,
                core.activePlayback?.droppedFrames ?: -1,
                core.activePlayback?.source?.let { UrlUtils.normalize(it) } ?: "",
                sessionId,
                core.activePlayback?.bandwidth ?: -1)
        horizonClientWrapper.sendEvent(event)
        // Incrementing only after sendEvent means the sequence counts attempted sends, starting at
        // 1 after each reload.
        incrementSequence()
    }

    private fun heartbeatTick() {
        runWithPlayerId(::send)
    }

    private fun incrementSequence() {
        sequenceNumber += 1
    }

    private fun resetSequence() {
        sequenceNumber = 1
    }

    override fun onPlaybackActivated(playback: Playback) {
        // The once listener starts the heartbeat a single time, on the first PLAYING event.
        playbackListenerIds.add(once(Event.PLAYING.value, { heartbeat.start() }, playback))
        playbackListenerIds += eventHandlers.map { (event, handler) ->
            listenTo(playback, event, handler)
        }
    }

}
