/*
 * Creates a new SessionStats in the container's shared data each time a source loads, then updates
 * it from playback events. The order is DID_LOAD_SOURCE, handleSourceChange, setSessionStats,
 * bindEvents. Play, pause, seek and stop add action counts. Play starts the watch timer, a stall
 * moves timing from watch to stalling, and pause stops both timers.
 */
package com.selvoro.video.player.plugin.container.stats

import android.os.Bundle
import com.selvoro.video.player.internal.getMetricsSession
import com.selvoro.video.player.internal.getSessionStats
import com.selvoro.video.player.internal.setSessionStats
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin
import java.util.UUID

class SessionStatsPlugin(container: Container) :
    ContainerPlugin(container, name = name) {

    init {
        // Only the source-load listener is set here, because playback listeners need a playback,
        // which exists only after a source loads.
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value, ::handleSourceChange)
    }

    private fun bindEvents() {
        container.playback
            ?.let { playback ->
                listenTo(playback, Event.PLAYING.value, ::didPlay)
                listenTo(playback, Event.DID_PAUSE.value, ::didPause)
                listenTo(playback, Event.DID_SEEK.value, ::didSeek)
                // Completion and WILL_STOP both go to didStop, and each firing adds one "stop".
                listenTo(playback, Event.DID_COMPLETE.value, ::didStop)
                listenTo(playback, Event.WILL_STOP.value, ::didStop)
                listenTo(playback, Event.STALLING.value, ::didStall)
            }
    }

    private fun didPause(bundle: Bundle?) {
        container.sharedData.getSessionStats()?.also {
            it.countAction("pause")
            it.stallingTimeCounter.stop()
            it.watchTimeCounter.stop()
        }
    }


    private fun didPlay(bundle: Bundle?) {
        container.sharedData.getSessionStats()?.also {
            it.countAction("play")
            it.stallingTimeCounter.stop()
            it.watchTimeCounter.start()
        }
    }

    private fun didSeek(bundle: Bundle?) {
        container.sharedData.getSessionStats()?.countAction("seek")
    }

    /**
     * A stall counts no action, and its timer runs until the next play or pause stops it.
     */
    private fun didStall(bundle: Bundle?) {
        container.sharedData.getSessionStats()?.also {
            it.stallingTimeCounter.start()
            it.watchTimeCounter.stop()
        }
    }

    private fun didStop(bundle: Bundle?) {
        container.sharedData.getSessionStats()?.also {
            it.countAction("stop")
            it.watchTimeCounter.stop()
        }
    }

    /**
     * Without a metrics session, each read gives a new random id.
     */
    private val Container.videoSessionId: String
        get() = sharedData.getMetricsSession()?.sessionId ?: UUID.randomUUID().toString()

    private fun handleSourceChange(bundle: Bundle?) {
        // This drops every listener, including those on the previous playback, so the source-load
        // listener must be added again at once.
        stopListening()
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value, ::handleSourceChange)
        container.playback
            ?.let { playback ->
                container.sharedData.setSessionStats(
                    SessionStats(
                        playerSessionId = SessionStats.SessionIdHolder.sessionId,
                        videoSessionId = container.videoSessionId,
                        playback = playback,
                        startTime = System.currentTimeMillis()
                    )
                )
                // Bound only after the new stats are stored, so the handlers read this source's
                // stats.
                bindEvents()
            }
    }

    companion object {
        const val name = "sessionStatsPlugin"
        val entry = PluginEntry.Container(name) { SessionStatsPlugin(it) }
    }
}
