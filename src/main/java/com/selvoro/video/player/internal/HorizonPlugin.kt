/*
 * Base core plugin that follows which playback is active and gives subclasses a hook for it. On
 * each DID_CHANGE_ACTIVE_PLAYBACK event from the core, it first stops every listener whose id sits
 * in playbackListenerIds and clears the list. It then calls onPlaybackActivated with the new
 * playback, if there is one. A shared Horizon client is looked up once per process in the
 * companion.
 */
package com.selvoro.video.player.internal

import com.selvoro.horizonclient.HorizonClient
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.core.CorePlugin

internal open class HorizonPlugin(
    core: Core,
    name: String
): CorePlugin(core = core, name = name) {
    companion object {
        /**
         * Looked up once, on first use of the companion. Any exception is logged and leaves the
         * client null for the rest of the process, so every user must handle null.
         */
        val horizonClient: HorizonClient? =
            try {
               HorizonClient.get(BaseObject.applicationContext)
            } catch (exception: Exception) {
               AppLogger.error(
                   this::class.java.simpleName,
                   "Error getting horizon client"
               )
                null
            }
    }

    private val playerId = core.environment.playerId
    /**
     * Subclasses add ids of listeners on the current playback here. They are all stopped on the
     * next active playback change.
     */
    protected val playbackListenerIds: MutableList<String> = mutableListOf()

    init {
        listenToPlaybackChanges(core)
    }

    protected fun getPlayerId2(): String {
        return playerId
    }

    /**
     * Passes block the metrics session id of the active container, not the environment player id
     * that getPlayerId2 returns. If the container, shared data, session or id is missing, block is
     * not called.
     */
    fun runWithPlayerId(block: (playerId: String) -> Unit) {
        val playerId = activeContainerId
        playerId?.let {
            block(it)
        }
    }

    open fun onPlaybackActivated(playback: Playback) {}

    protected val activeContainerId: String?
        get() = core.activeContainer?.sharedData?.metricsSession?.sessionId

    private fun listenToPlaybackChanges(core: Core) {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            stopPlaybackEvents()
            core.activePlayback?.let { onPlaybackActivated(it) }
        }
    }

    private fun stopPlaybackEvents() {
        playbackListenerIds.forEach { listenerId -> stopListening(listenerId) }
        playbackListenerIds.clear()
    }
}
