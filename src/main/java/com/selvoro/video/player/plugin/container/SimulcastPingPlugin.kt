/*
 * Triggers a simulcast ping on the container carrying the playback's current time, once when a
 * DVR-capable playback starts playing and then every minute until it stops. A playback change on
 * the container unsubscribes the old listeners, stops any running timer and binds PLAYING and
 * DID_STOP on the new playback. The heartbeat field is both the running timer and the guard that
 * keeps repeated PLAYING events from starting a second timer. stopHeartbeat resets it to null, so
 * the next PLAYING can start a new one.
 */
package com.selvoro.video.player.plugin.container

import android.os.Bundle
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.internal.PeriodicTimer
import com.selvoro.video.player.internal.RepeatingTimer
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin
import io.meltaria.player.utils.withPayload

class SimulcastPingPlugin(container: Container): ContainerPlugin(container, name = name) {
    companion object {
        const val name = "simulcastpingplugin"
        val entry = PluginEntry.Container(name, ::SimulcastPingPlugin)

        /**
         * This is 60 * 1000 ms, so one ping per minute while the heartbeat runs.
         */
        private const val HEARTBEAT_INTERVAL_IN_MS = 60 * 1000L
    }

    private val playbackEventIds = mutableListOf<String>()
    private var heartbeat: RepeatingTimer? = null

    init {
        // Rebind the playback listeners whenever the container switches playback
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) {
            playbackEventIds.forEach { stopListening(it) }
            // Clearing means ids that were already stopped are not stopped again on the next
            // change, and the list does not keep growing.
            playbackEventIds.clear()
            stopHeartbeat()

            container.playback?.let { bindEvents(it) }
        }
    }

    private fun bindEvents(playback: Playback) {
        playbackEventIds.addAll(
            listOf(
                listenTo(playback, Event.PLAYING.value) {
                    // A playback without DVR never starts the heartbeat.
                    if (!playback.isDvrAvailable) return@listenTo
                    if (heartbeat != null) return@listenTo

                    startHeartbeat()
                    // Sends one ping right away, in addition to the ones the timer schedules.
                    sendSimulcastPing()
                },
                listenTo(playback, Event.DID_STOP.value) {
                    stopHeartbeat()
                })
        )
    }

    private fun sendSimulcastPing() {
        // No ping is sent if the container has no playback or the playback reports no current
        // time.
        val playback = container.playback ?: return
        val currentTime = playback.currentTime ?: return
        val data = Bundle().withPayload(InternalEventData.CURRENT_TIME.value to currentTime)

        // The fully qualified name selects the app's own InternalEvent, not the player library's
        // InternalEvent imported above.
        container.trigger(com.selvoro.video.player.base.InternalEvent.SIMULCAST_PING.value, data)
    }

    private fun startHeartbeat() {
        heartbeat = PeriodicTimer()
            .apply {
                scheduleRepeating(HEARTBEAT_INTERVAL_IN_MS) { sendSimulcastPing() }
                start()
            }
    }

    private fun stopHeartbeat() {
        heartbeat?.stop()
        heartbeat = null
    }

    override fun destroy() {
        super.destroy()
        // Stopping the timer here keeps it from firing pings after the plugin is destroyed.
        stopHeartbeat()
    }
}
