/*
 * Reloads a VOD playback when play resumes after a pause longer than a threshold, so that it
 * restarts from the last reported position. Whenever the container switches playback, the plugin
 * drops the listeners it had on the old playback and subscribes to pause, will-play and position
 * updates on the new one. A pause records the clock time in pausedAt and in the shared lastPause.
 * The will-play handler compares the elapsed time with the threshold and reloads when it is
 * exceeded, carrying the selected audio, subtitle and saved position over through the container
 * options.
 */
package com.selvoro.video.player.plugin.container

import android.os.Bundle
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin
import com.selvoro.video.player.logging.PlayerLogger

/**
 * Plugin designed for videos that have been paused for a long time.
 * The video will be reloaded if it is paused for more than the threshold (5 minutes).
 *
 * This plugin is only applied to VOD Playbacks
 */
class PauseTooLongPlugin(
    container: Container
) : ContainerPlugin(container, name = name) {

    /**
     * clock and lastPause live in the companion, so every instance shares them, and each new
     * instance resets them in init.
     */
    companion object {
        private const val ONE_SECOND_IN_MILLIS = 1000L
        const val name = "pauseTooLongPlugin"
        val entry = PluginEntry.Container(name) { PauseTooLongPlugin(it) }
        /**
         * This is nullable so that getCurrentTime falls back to -1 when it is unset; construction
         * sets it to the millisecond wall clock.
         */
        var clock: (() -> Long)? = null
        /**
         * -1 means no pending pause. Other code can read it, but only this class writes it.
         */
        var lastPause: Long = -1
            private set
    }

    /**
     * In milliseconds: 300000 / 1000 = 300 s, which is five minutes. The elapsed time must be
     * strictly greater than this to trigger a reload.
     */
    private var threshold: Long = 300000L
    /**
     * toInt truncates this value when it becomes START_AT, so 125.9 becomes 125.
     */
    private var lastUpdatedVideoPosition: Double = 0.0
    private var pausedAt: Long = -1

    /**
     * Holds the ids of listeners on the current playback, so they can be removed without touching
     * the container listener.
     */
    private val playbackListenerIds = mutableListOf<String>()

    init {
        initializeClock()
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) { handlePlaybackChange() }
    }

    private fun getCurrentTime(): Long = clock?.invoke() ?: -1

    private fun handlePlaybackChange() {
        // Old playback listeners are removed first, so events from a replaced playback cannot
        // change pausedAt or the saved position.
        stopPlaybackListeners()
        container.playback?.let { playback ->
            val ids = arrayOf(
                listenTo(playback, Event.DID_PAUSE.value) { pausedAt = getCurrentTime(); lastPause = pausedAt },
                listenTo(playback, Event.WILL_PLAY.value) { handlerWillPlayEvent() },
                listenTo(playback, Event.DID_UPDATE_POSITION.value) { saveVideoPosition(
                    it
                ) }
            )

            playbackListenerIds.addAll(ids.toList())
        }
    }

    /**
     * This runs only for VOD with a recorded pause. Example: pausedAt 1000 and will-play at 302001
     * give 301001 ms, which logs "301s", and 301001 > 300000 triggers the reload.
     */
    private fun handlerWillPlayEvent() {
        if (container.playback?.mediaType == Playback.MediaType.VOD && pausedAt != (-1).toLong()) {
            val elapsedTime = getCurrentTime() - pausedAt
            PlayerLogger.info(name, "Seconds Paused: ${elapsedTime / ONE_SECOND_IN_MILLIS}s")
            if (elapsedTime > threshold) {
                // Both stamps are cleared before reloading, so the reloaded playback's own
                // will-play finds -1 and does not reload again.
                pausedAt = (-1).toLong()
                lastPause = (-1).toLong()
                reloadVideo()
            }
        }
    }

    private fun initializeClock() {
        clock = { System.currentTimeMillis() }
        lastPause = -1
    }

    private fun reloadVideo() {
        container.playback?.let { playback ->
            container.options.source?.let { source ->
                PlayerLogger.info(name,"Video paused for a long time. Will be reloaded.")
                // Audio and subtitle are read before the playback is stopped and destroyed below.
                val defaultAudio = playback.selectedAudio
                val defaultSubtitle = playback.selectedSubtitle

                defaultAudio?.apply { container.options[MeltariaOption.DEFAULT_AUDIO.value] = this }
                defaultSubtitle?.let { container.options[MeltariaOption.DEFAULT_SUBTITLE.value] = it }
                container.options[MeltariaOption.START_AT.value] =
                        lastUpdatedVideoPosition.toInt()
                // The old playback is stopped and destroyed, then the same source is loaded again
                // with its MIME type.
                container.playback?.stop()
                container.playback?.destroy()
                container.load(source, container.options.mimeType)
            }

        }
    }

    /**
     * A null bundle keeps the previous position, and a bundle with no "time" entry resets it to
     * 0.0.
     */
    private fun saveVideoPosition(bundle: Bundle?) {
        bundle?.let {
            lastUpdatedVideoPosition = bundle.getDouble("time", 0.0)
        }
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    override fun destroy() {
        stopPlaybackListeners()
        super.destroy()
    }
}
