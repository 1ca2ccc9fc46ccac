/*
 * Forwards a fixed list of playback lifecycle events to the Horizon tracker base with no value,
 * using the active playback's name as subject. It also derives a "sessionStart" event: when
 * WILL_PLAY arrives and activeContainerId differs from the container recorded in currentSession,
 * the overridden handleEvent emits "sessionStart" after the original event and then records that
 * container. Later WILL_PLAY events in the same container therefore start no new session.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import com.selvoro.video.player.internal.HorizonEventCallback
import com.selvoro.video.player.internal.HorizonPlugin
import io.meltaria.player.base.Event
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

internal class HorizonPlaybackPlugin(core: Core, horizonClientWrapper: HorizonEventCallback) :
    HorizonEventTracker(core, horizonClientWrapper, name) {
    /**
     * This starts as null, so the first WILL_PLAY emits a session start unless activeContainerId
     * is also null.
     */
    private var currentSession: String? = null

    private val sessionEvents = listOf(
        Event.DID_COMPLETE,
        Event.WATCH_SESSION_END,
        Event.DID_PAUSE,
        Event.DID_SEEK,
        Event.DID_STOP,
        Event.PLAYING,
        Event.READY,
        Event.STALLING,
        Event.WILL_PLAY,
        Event.WILL_SEEK,
        Event.WILL_PAUSE,
        Event.WILL_STOP
    ).map { it.value }

    // A session starts on the first WILL_PLAY seen for a new container
    private fun isSessionStart(event: String) =
        event == Event.WILL_PLAY.value && currentSession != activeContainerId

    private fun subscribeToEvents(playback: Playback) {
        playbackListenerIds.addAll(sessionEvents.map { event ->
            listenTo(playback, event) {
                // This call goes through the override below, so WILL_PLAY can trigger the session
                // check.
                handleEvent(event, subject = core.activePlayback?.name)
            }
        })
    }

    override fun onPlaybackActivated(playback: Playback) {
        super.onPlaybackActivated(playback)
        subscribeToEvents(playback)
    }

    /**
     * The base reports the original event first, so WILL_PLAY is sent before "sessionStart". The
     * nested "sessionStart" call passes through here too, but isSessionStart is false for it, so
     * it does not recurse.
     */
    override fun handleEvent(event: String, value: String?, subject: String?) {
        super.handleEvent(event, value, subject)

        if (isSessionStart(event)) {
            handleEvent("sessionStart", subject = core.activePlayback?.name)
            // Recording the container prevents repeated session starts until activeContainerId
            // changes.
            currentSession = activeContainerId
        }
    }

    private object PluginFactory : (Core) -> CorePlugin {
        override fun invoke(core: Core) =
            HorizonPlaybackPlugin(core, HorizonEventCallback(HorizonPlugin.horizonClient))
    }

    companion object {
        const val name = "horizonplaybackplugin"
        val entry = PluginEntry.Core(name, PluginFactory)
    }
}
