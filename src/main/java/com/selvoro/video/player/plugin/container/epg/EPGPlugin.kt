/*
 * Tracks which program of a live schedule is playing and announces it on the container. When the
 * container changes playback, listeners are moved to the new playback. A resource load resets
 * state and records the transmission id. For live media, a play request fetches the schedule on an
 * IO coroutine. Position updates, throttled to one per sixty seconds, and seeks look up the
 * program at the current time and trigger DID_CHANGE_CURRENT_PROGRAM. The fields are plain mutable
 * state shared by the event callbacks, and the fetch coroutine also writes epg.
 */
package com.selvoro.video.player.plugin.container.epg

import android.os.Bundle
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.internal.CoroutineDispatchers
import com.selvoro.video.player.internal.DefaultDependencyGraph
import com.selvoro.video.player.internal.EventsSource
import com.selvoro.video.player.internal.IoCoroutineScope
import com.selvoro.video.player.internal.LiveProgram
import com.selvoro.video.player.internal.ProgramSchedule
import com.selvoro.video.player.internal.VideoInfo
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin
import kotlinx.coroutines.launch
import kotlin.ranges.LongRange
import com.selvoro.video.player.base.InternalEvent as GloboPlayerInternalEvent

internal class EPGPlugin(
    container: Container,
    private val epgApi: EventsSource,
    private val dispatcherProvider: CoroutineDispatchers = DefaultDependencyGraph.dependencies.getValue(CoroutineDispatchers::class)() as CoroutineDispatchers
) : ContainerPlugin(container, name = name) {

    // <-- state -->
    private var transmissionId: Int? = null
    /**
     * Set only by the fetch coroutine. A failed fetch leaves the previous value in place, and
     * nullifyState is the only thing that clears it.
     */
    private var epg: ProgramSchedule? = null
    private var currentLiveProgram: LiveProgram? = null
    /**
     * A value of 0 means the first position update at or past sixty seconds passes the throttle.
     */
    private var lastValidPositionTimestamp: Long = 0
    // <-------------->

    private val sixtySeconds get() = 60L
    private val thirtyMinutesInSeconds get() = 30 * 60L

    /**
     * Holds the IDs returned by listenTo for the current playback, so they can be removed on a
     * playback change or on destroy.
     */
    private val playbackListenerIds: MutableList<String> = mutableListOf()

    init {
        // This container listener lives as long as the plugin, while the playback listeners are
        // swapped on every change.
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) {
            handlePlaybackChange()
        }
    }

    // <-- state management -->
    private fun nullifyState() {
        transmissionId = null
        epg = null
        currentLiveProgram = null
        lastValidPositionTimestamp = 0
    }
    // <-------------->

    // <-- event functions -->
    private fun playbackEventList(playback: Playback): List<String> {
        return listOf(
            listenTo(
                playback,
                GloboPlayerInternalEvent.DID_LOAD_RESOURCE.value
            ) { bundle: Bundle? ->
                bundle?.let {
                    // State is reset before the new info is read. A bundle without videoInfo
                    // leaves transmissionId null, which blocks requestEPG.
                    nullifyState()
                    handleVideoInfoFromBundle(it)
                }
            },
            listenTo(playback, Event.WILL_PLAY.value) {
                takeVideoTypeIsLive {
                    requestEPG()
                }

            },
            listenTo(playback, Event.DID_UPDATE_POSITION.value) {
                takeVideoTypeIsLive {
                    handlePositionUpdate()
                }

            },
            listenTo(playback, Event.DID_SEEK.value) {
                takeVideoTypeIsLive {
                    handleSeek()
                }
            }
        )
    }

    private fun handlePlaybackChange() {
        // Old listeners are dropped first, so a playback swap does not leave callbacks on the
        // previous playback.
        stopPlaybackEvents()
        container.playback?.let { playback ->
            playbackListenerIds.addAll(playbackEventList(playback))
        }
    }

    private fun handleVideoInfoFromBundle(
        bundle: Bundle
    ) {
        bundle.getParcelable<VideoInfo>("videoInfo")?.let {
            transmissionId = it.transmissionId
        }
    }

    private fun handlePositionUpdate() {
        takeOneMinutePassedSinceLastPositionUpdate { currentPositionTimestamp: Long ->
            updateCurrentLiveProgramFromTimestamp(currentPositionTimestamp)
            // This runs after the lookup, so a refetched schedule only affects the next throttled
            // update.
            ensureEPGConsistency()
        }
    }

    private fun handleSeek() {
        // Seeks skip the one-minute throttle, do not move lastValidPositionTimestamp and never
        // trigger a refetch.
        container.playback?.currentTime?.toLong()?.let { currentPositionTimestamp: Long ->
            updateCurrentLiveProgramFromTimestamp(currentPositionTimestamp)
        }
    }
    // <-------------->

    private fun removeSecondsFromTimestamp(timestamp: Long): Long = timestamp - (timestamp % 60)

    private fun getDvrWindowStartTime(): Long? {
        val currentDate: Long = container.playback?.currentDate ?: return null
        return currentDate
    }

    private fun getDvrWindowEndTime(): Long? {
        val playback = container.playback ?: return null
        // A NaN duration counts as unknown, so no window is built and nothing is fetched.
        val duration = playback.duration
            ?.takeIf { !it.isNaN() }
            ?: return null
        val currentDate = container.playback?.currentDate ?: return null
        return currentDate + duration.toLong()
    }

    private fun stopPlaybackEvents() {
        playbackListenerIds.forEach {
            stopListening(it)
        }
        playbackListenerIds.clear()
    }

    private fun requestEPG() {
        // Nothing is requested without both an id and a complete window. Errors from fetchEvents
        // are swallowed by runCatching.
        transmissionId?.let { transmissionId: Int ->
            takeTimeWindowExist { timeWindow: LongRange ->
                IoCoroutineScope.launch(dispatcherProvider.ioDispatcher()) {
                    runCatching {
                        epg = epgApi.fetchEvents(
                            transmissionId,
                            timeWindow
                        )
                    }
                }
            }
        }
    }

    private fun updateCurrentLiveProgramFromTimestamp(currentPositionTimestamp: Long) {
        // If there is no schedule or no program at this time, null is broadcast. Unlike a found
        // program, null is broadcast again on every call, even when it is already current.
        epg
            ?.findProgramAt(currentPositionTimestamp)
            ?.let { ensureLiveProgramChangedBeforeBroadcast(it) }
            ?: broadcastLiveProgramUpdatedEvent(null)
    }

    // <-- ensure functions -->
    private fun ensureEPGConsistency() {
        // If no schedule exists yet, one is requested instead of checking freshness.
        val epg = epg ?: return requestEPG()
        container.playback?.currentTime?.toLong()?.let { currentTime ->
            if (epg.getLastProgram().endTime - epg.getInterval() <= currentTime) {
                requestEPG()
            }
        }
    }

    private fun ensureLiveProgramChangedBeforeBroadcast(liveProgram: LiveProgram) {
        // An equal program does not trigger the event again.
        if (liveProgram != currentLiveProgram) {
            broadcastLiveProgramUpdatedEvent(liveProgram)
        }
    }
    // <-------------->

    private fun broadcastLiveProgramUpdatedEvent(currentProgram: LiveProgram?) {
        // The stored program is updated before triggering, so it matches what listeners receive.
        currentLiveProgram = currentProgram
        val extras = Bundle().apply {
            putParcelable(InternalEventData.CURRENT_LIVE_PROGRAM.value, currentProgram)
        }
        container.trigger(GloboPlayerInternalEvent.DID_CHANGE_CURRENT_PROGRAM.value, extras)
    }

    // <-- take functions -->
    private fun takeTimeWindowExist(block: (LongRange) -> Unit) {
        // Example: currentDate 1000 and duration 3600 give a start of 960 and an end of 1000 +
        // 3600 + 1800 = 6400, which rounds down to 6360. The window is 960..6360.
        val minimumTime = getDvrWindowStartTime()
            ?.let { removeSecondsFromTimestamp(it) }

        val maximumTime = getDvrWindowEndTime()
            ?.let { removeSecondsFromTimestamp(it + thirtyMinutesInSeconds) }

        if (minimumTime != null && maximumTime != null) {
            block(minimumTime..maximumTime)
        }
    }

    private fun takeOneMinutePassedSinceLastPositionUpdate(block: (Long) -> Unit) {
        container.playback?.currentTime?.toLong()?.let { currentPositionTimestamp ->
            val lastUpdate = lastValidPositionTimestamp
            // Example: with a last value of 0, time 59 is skipped and time 60 runs and stores 60.
            // The next run happens at 120 or later.
            if (currentPositionTimestamp - lastUpdate >= sixtySeconds) {
                lastValidPositionTimestamp = currentPositionTimestamp
                block(currentPositionTimestamp)
            }
        }
    }

    private fun takeVideoTypeIsLive(block: () -> Unit) {
        // A missing playback or media type is treated as not live.
        container.playback?.mediaType?.let { videoType ->
            if (videoType == Playback.MediaType.LIVE)
                block()
        }
    }
    // <-------------->

    override fun destroy() {
        // State and playback listeners are cleared before the base class tears down.
        nullifyState()
        stopPlaybackEvents()
        super.destroy()
    }

    companion object {
        val entry = PluginEntry.Container(name, EntryFactory)
        internal const val name = "epgPlugin"
    }
}
