package com.selvoro.video.player.plugin.core.horizon

import com.selvoro.horizonclient.HorizonClient
import com.selvoro.video.player.internal.metricsSession
import com.selvoro.video.player.logging.PlayerLogger
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.core.CorePlugin

/**
 * Base of the core plugins that report to Horizon. Listener ids kept in subscribedEvents belong to
 * the active playback and are dropped when it changes, before onPlaybackActivated runs for the new
 * one.
 */
abstract class HorizonCorePlugin2(core: Core, name: String) : CorePlugin(core, name) {

    val subscribedEvents: MutableList<String> = mutableListOf()

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            subscribedEvents.forEach { stopListening(it) }
            subscribedEvents.clear()
            core.activePlayback?.let { onPlaybackActivated(it) }
        }
    }

    open fun onPlaybackActivated(playback: Playback) {}

    fun playerId(): String = core.environment.playerId

    /**
     * The video session of the active container: its metrics session id.
     */
    fun sessionId(): String? = core.activeContainer?.sharedData?.metricsSession?.sessionId

    /**
     * Runs the block only while there is a video session.
     */
    fun withSessionId(block: (String) -> Unit) {
        sessionId()?.let(block)
    }

    companion object {
        /**
         * The app configures the Horizon client at start; until it does there is none, and the
         * plugins send nothing.
         */
        fun provide(): HorizonClient? = try {
            HorizonClient.get(BaseObject.applicationContext)
        } catch (exception: Exception) {
            PlayerLogger.error("HorizonCorePlugin2", "Error getting horizon client", exception)
            null
        }
    }
}
