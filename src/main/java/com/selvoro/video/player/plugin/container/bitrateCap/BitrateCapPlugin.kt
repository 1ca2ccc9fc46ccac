/*
 * Polls a remote bitrate-cap service while a capable playback is playing, and writes the returned
 * cap onto that playback. Each container playback change replaces the set of playback listeners.
 * Those listeners track the selected resource and start or stop polling as playback plays, pauses,
 * stops, fails or completes. Polling uses a repeating timer that calls fetchLimits, plus one
 * immediate fetch when polling starts. The pollingStarted flag keeps start and stop from acting
 * twice.
 */
package com.selvoro.video.player.plugin.container.bitrateCap

import android.os.Bundle

import com.selvoro.video.player.internal.BitrateCapApi
import com.selvoro.video.player.internal.CdnProvider
import com.selvoro.video.player.internal.CoroutineDispatchers
import com.selvoro.video.player.internal.DefaultDependencyGraph
import com.selvoro.video.player.internal.Environment
import com.selvoro.video.player.internal.IoCoroutineScope
import com.selvoro.video.player.internal.RepeatingTimer
import com.selvoro.video.player.internal.Resource
import com.selvoro.video.player.internal.VideoInfo

import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.log.Logger
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Dependencies default to factories from the shared dependency graph, and the casts throw if a
 * factory returns another type; baseUrl is read from the container's options through Environment.
 */
internal class BitrateCapPlugin(
    container: Container,
    private val dispatcherProvider: CoroutineDispatchers =
        DefaultDependencyGraph.dependencies.getValue(CoroutineDispatchers::class).invoke() as CoroutineDispatchers,
    private val timeScheduler: RepeatingTimer =
        DefaultDependencyGraph.dependencies.getValue(RepeatingTimer::class).invoke() as RepeatingTimer,
    private val bitrateCapAPI: BitrateCapApi =
        DefaultDependencyGraph.dependencies.getValue(BitrateCapApi::class).invoke() as BitrateCapApi,
    private val baseUrl: String = Environment.fromOptions(container.options).bitrateCap,
) : ContainerPlugin(container, name = name) {

    /**
     * Each fetchLimits call overwrites this, so cancelAllTasks reaches only the latest fetch.
     */
    private var job: Job? = null

    private var pollingStarted: Boolean = false

    /**
     * Its cdn decides whether polling may start, and its pop is sent with every fetch.
     */
    private var selectedResource: Resource? = null

    /**
     * Ids of listeners on the current playback, kept so they can be removed when the playback
     * changes.
     */
    private val playbackListenerIds = mutableListOf<String>()

    init {
        // Registers fetchLimits at 10 × 60 × 1000 = 600,000 ms; startPolling and stopPolling start
        // and stop this timer.
        timeScheduler.scheduleRepeating(
            DEFAULT_POLLING_INTERVAL, ::fetchLimits
        )
        listenTo(
            container,
            InternalEvent.WILL_LOAD_SOURCE.value
        ) {
            stopPolling()
        }

        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) {
            handlePlaybackChange()
        }
    }

    private fun cancelAllTasks() {
        job?.cancel()
    }

    private val playback: Playback?
        get() = container.playback

    /**
     * Does nothing when the container has no playback; otherwise it drops listeners on the
     * previous playback so events are not handled twice.
     */
    private fun handlePlaybackChange() {
        playback?.let { playback ->
            pollingStarted = false

            stopPlaybackListeners()
            // The selected resource can come from three events; PLAYING starts polling only when
            // shouldStartPolling allows it.
            playbackListenerIds.addAll(
                listOf(
                    listenTo(
                        playback,
                        com.selvoro.video.player.base.InternalEvent.DID_LOAD_RESOURCE.value,
                        ::updateVideoInfo
                    ),
                    listenTo(
                        playback,
                        InternalEvent.WILL_CHANGE_SOURCE.value,
                        { updateResource(it, "newSource") }
                    ),
                    listenTo(
                        playback,
                        InternalEvent.DID_RENEW_RESOURCE.value,
                        { updateResource(it, "resourcesRenewed") }
                    ),
                    listenTo(
                        playback,
                        Event.PLAYING.value,
                        { if (shouldStartPolling()) startPolling() }
                    ),
                    listenTo(playback, Event.DID_PAUSE.value, { stopPolling() }),
                    listenTo(playback, Event.DID_STOP.value, { stopPolling() }),
                    listenTo(playback, Event.ERROR.value, { stopPolling() }),
                    listenTo(playback, Event.DID_COMPLETE.value, { stopPolling() })
                )
            )
        }
    }

    /**
     * A null playback or resource fails the checks, e.g. a resource whose cdn is null never equals
     * the required cdnName.
     */
    private fun shouldStartPolling(): Boolean {
        return when {
            pollingStarted -> false
            playback?.canCapBitrate != true -> false
            selectedResource?.cdn != CdnProvider.GLOBO.cdnName -> false
            else -> true
        }
    }

    /**
     * Fetches at once instead of waiting a full interval for the first timer tick.
     */
    private fun startPolling() {
        Logger.debug(TAG, "startPolling: $playback")
        fetchLimits()
        timeScheduler.start()
        pollingStarted = true
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach { listenerId: String -> stopListening(listenerId) }
        playbackListenerIds.clear()
    }

    private fun stopPolling() {
        // Returning early makes repeated pause, stop, error or completion events do nothing.
        if (!pollingStarted) return

        Logger.debug(TAG, "stopPolling: $playback")
        cancelAllTasks()
        timeScheduler.stop()
        pollingStarted = false
    }

    private fun updateResource(
        eventInfo: Bundle?,
        key: String
    ) {
        // A null bundle or a missing key clears the resource, which blocks polling from starting.
        selectedResource = eventInfo?.getParcelable(key)
    }

    private fun updateVideoInfo(eventInfo: Bundle?) {
        selectedResource = eventInfo?.getParcelable<VideoInfo>("videoInfo")?.resource
    }

    /**
     * With no resource the pop sent is an empty string.
     */
    private fun fetchLimits() {
        Logger.debug(TAG, "fetchLimits: $playback")

        job = IoCoroutineScope.launch(dispatcherProvider.ioDispatcher()) {
            try {
                // Playback is read again inside the coroutine, so the cap goes to whichever
                // playback is current when the request runs.
                container.playback?.let { currentPlayback ->
                    currentPlayback.bitrateCap = bitrateCapAPI.fetchLimits(baseUrl, selectedResource?.pop.orEmpty()).cap
                }
            } catch (exception: Exception) {
                // Failures are logged and swallowed, leaving the previous cap in place.
                Logger.warning(TAG, "fetchError: ${exception.message}")
            }
        }
    }

    override fun destroy() {
        timeScheduler.stop()
        super.destroy()
    }

    companion object {
        private const val DEFAULT_POLLING_INTERVAL = 10 * 60 * 1000L
        private const val ONE_SECOND_IN_MILLIS = 1000L
        private const val TAG = "bitrateCapPlugin"
        /**
         * The plugin name doubles as the log tag; entry registers the constructor with its default
         * dependencies.
         */
        const val name = TAG
        val entry = PluginEntry.Container(name, ::BitrateCapPlugin)
    }
}
