/*
 * Fires a container event when the playback position reaches a cuepoint's second. On each playback
 * change it rebinds three listeners: metadata loading clears all cuepoint state, a loaded resource
 * supplies the cuepoints and announces them with DID_LOAD_CUEPOINTS, and position updates are
 * compared against each cuepoint. Position checks run only while playing and only when the whole
 * second changes. Per-index flags in cuepointsTriggered let a cuepoint fire once while the
 * position stays in its second, then rearm once the position leaves it.
 */
package com.selvoro.video.player.plugin.container

import android.os.Bundle
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.PlayerEventData
import com.selvoro.video.player.internal.VideoInfo
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

internal class CuepointPlugin(container: Container) : ContainerPlugin(container, name = name) {
    private val playbackListenerIds: MutableList<String> = mutableListOf()
    /**
     * Null until a resource supplies a non-empty list, and again after a reset.
     */
    private var cuepoints: Array<Cuepoint>? = null
    /**
     * -1 means no position has been seen yet, so the first non-negative position counts as a new
     * second.
     */
    private var lastVideoPositionInSeconds: Int = -1
    /**
     * Keyed by index in cuepoints; a missing key counts as not yet triggered.
     */
    private var cuepointsTriggered = mutableMapOf<Int, Boolean>()

    init {
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) {
            bindPlaybackEvents()
        }
    }

    private fun bindPlaybackEvents() {
        // Listeners on the previous playback are removed first, so events from an old playback no
        // longer reach this plugin.
        stopPlaybackEvents()

        container.playback?.let { playback ->
            playbackListenerIds.add(listenTo(playback, com.selvoro.video.player.base.InternalEvent.WILL_LOAD_MEDIA_METADATA.value) {
                resetCuepoints()
            })

            playbackListenerIds.add(listenTo(playback, com.selvoro.video.player.base.InternalEvent.DID_LOAD_RESOURCE.value){videoInfo ->
                loadCuepoints(videoInfo)
            })

            playbackListenerIds.add(listenTo(playback, Event.DID_UPDATE_POSITION.value) { videoPosition ->
                if(cuepointsListNotEmpty()){
                    handlePositionUpdate(videoPosition)
                }
            })
        }
    }

    private fun handlePositionUpdate(videoPosition: Bundle?) {
        // A missing or NaN "time" ends the update without recording a position. Fractions are
        // truncated, so 12.9 becomes 12.
        val videoPositionInSeconds = videoPosition?.getDouble("time", Double.NaN)?.takeIf { it.isNaN().not() }?.toInt() ?: return

        if(playbackIsPlaying() && secondHasPassed(videoPositionInSeconds)) {
            cuepoints?.forEachIndexed { index, cuepoint ->
                checkCuepointTime(index, cuepoint, videoPositionInSeconds)
            }
        }
        // The position is recorded even when not playing. A playback paused at 12.2 that resumes
        // at 12.6 is therefore not checked until the position reaches 13.
        lastVideoPositionInSeconds = videoPositionInSeconds
    }

    private fun checkCuepointTime(
        index: Int,
        cuepoint: Cuepoint,
        videoPositionInSeconds: Int
    ) {
        // Cuepoint time is in milliseconds, the position in seconds
        if (videoPositionInSeconds - (cuepoint.time / 1000) == 0) {
            if(cuepointReachedNotTriggered(index)) {
                triggerCuepointReachedEvent(cuepoint)
                cuepointsTriggered[index] = true
            }
        } else {
            // Leaving the cuepoint's second rearms it, so seeking back into that second fires it
            // again.
            cuepointsTriggered[index] = false
        }
    }

    private fun cuepointReachedNotTriggered(index: Int) = cuepointsTriggered[index]?.not() ?: true

    private fun cuepointsListNotEmpty() = cuepoints?.isNotEmpty() ?: false

    private fun loadCuepoints(videoInfo: Bundle?) {
        videoInfo?.getParcelable<VideoInfo?>("videoInfo")?.apply {
            // An empty or absent list leaves cuepoints unchanged and sends no event.
            cuepoints?.takeIf { it.isNotEmpty() }?.toTypedArray()?.let {
                this@CuepointPlugin.cuepoints = it
                val cuepointsData = Bundle().also { data ->
                    data.putParcelableArray(PlayerEventData.CUEPOINTS_LOADED.value, it)
                }
                container.trigger(PlayerEvent.DID_LOAD_CUEPOINTS.value, cuepointsData)
            }
        }
    }

    private fun playbackIsPlaying() =
        container.playback?.state == Playback.State.PLAYING

    private fun resetCuepoints() {
        cuepoints = null
        cuepointsTriggered = mutableMapOf()
        lastVideoPositionInSeconds = -1
    }

    private fun secondHasPassed(videoPositionInSeconds: Int) =
        lastVideoPositionInSeconds - videoPositionInSeconds != 0

    private fun stopPlaybackEvents() {
        playbackListenerIds.forEach { id ->
            stopListening(id)
        }
        playbackListenerIds.clear()
    }

    private fun triggerCuepointReachedEvent(cuepoint: Cuepoint) {
        val cuepointData = Bundle().also {
            it.putParcelable(PlayerEventData.CUEPOINT_REACHED.value, cuepoint)
        }
        container.trigger(PlayerEvent.DID_REACH_CUEPOINT.value, cuepointData)
    }

    override fun destroy() {
        // Cuepoint state is cleared before the base class tears down the listeners.
        resetCuepoints()
        super.destroy()
    }

    companion object {
        const val name = "cuepointPlugin"
        val entry = PluginEntry.Container(name = name, factory = ::CuepointPlugin)
    }
}
