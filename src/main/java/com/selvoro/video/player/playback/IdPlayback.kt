/*
 * Tracks a play state for a playback that draws nothing, moving between NONE, STALLING, PLAYING,
 * PAUSED and IDLE. The state is driven by two internal events subscribed in init and by the public
 * control methods. A load-start event forces STALLING, and a loaded event calls play unless the
 * state is PAUSED. Each control method fires its events only on a real state change and then
 * returns true; seeking always returns false.
 */
package com.selvoro.video.player.playback

import android.widget.FrameLayout
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.isVideoMimeType
import io.meltaria.player.base.Event
import io.meltaria.player.base.Options
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry

/**
 * Playback that renders nothing itself: it only tracks the play state and
 * waits for the media metadata before playing.
 */
class IdPlayback(
    source: String,
    mimeType: String? = null,
    options: Options = Options())
    : Playback(source, mimeType, options, name, supportsSource) {

    companion object {
        const val name = "idplayback"
        /**
         * The source string is ignored, so acceptance depends only on the MIME type.
         */
        val supportsSource: (String, String?) -> Boolean = { _, mimeType -> isVideoMimeType(mimeType) }
        val entry = PlaybackEntry(name, supportsSource, { source, mimeType, options -> IdPlayback(source, mimeType, options) })
    }

    override val canPlay: Boolean = true
    override val canPause: Boolean = true
    override val canSeek: Boolean = false

    private var isMetadataReady = false
    private var internalState = State.NONE

    init {
        // A new load overwrites any current state, including PAUSED, with STALLING, so the next
        // loaded event starts play again.
        on(InternalEvent.WILL_LOAD_MEDIA_METADATA.value) {
            metadataLoadStarted()
        }
        on(InternalEvent.DID_LOAD_RESOURCE.value) {
            metadataLoaded()
        }
    }

    private fun metadataLoadStarted() {
        setMetadataReady(false)
    }

    private fun metadataLoaded() {
        setMetadataReady(true)
    }

    private fun setMetadataReady(ready: Boolean) {
        isMetadataReady = ready
        // If metadata is ready and playback is not paused,
        // then already play.
        // Otherwise, send stalling event
        if (ready) {
            // From NONE, STALLING or IDLE this calls play; a pause made after the load started is
            // kept, and the state stays PAUSED.
            if (internalState != State.PAUSED) {
                play()
            }
        } else {
            internalState = State.STALLING
            trigger(Event.STALLING.value)
        }
    }

    override val state: State
        get() = internalState

    override val viewClass: Class<*>
        get() = FrameLayout::class.java

    /**
     * Calling pause while already PAUSED fires no events and still returns true.
     */
    override fun pause(): Boolean {
        AppLogger.info(name, "pause")
        if (internalState != State.PAUSED) {
            trigger(Event.WILL_PAUSE.value)
            internalState = State.PAUSED
            trigger(Event.DID_PAUSE.value)
        }
        return true
    }

    /**
     * Also called from setMetadataReady; when the state is already PLAYING, it only logs and
     * returns true.
     */
    override fun play(): Boolean {
        AppLogger.info(name, "play")
        if (internalState != State.PLAYING) {
            trigger(Event.WILL_PLAY.value)
            internalState = State.PLAYING
        }
        return true
    }

    /**
     * Always false, matching canSeek, and the state is left unchanged.
     */
    override fun seek(seconds: Int): Boolean {
        AppLogger.info(name, "seek")
        return false
    }

    /**
     * After stop the state is IDLE, which is not PAUSED, so a later loaded event calls play again.
     */
    override fun stop(): Boolean {
        AppLogger.info(name, "stop")
        if (internalState != State.IDLE) {
            trigger(Event.WILL_STOP.value)
            internalState = State.IDLE
            trigger(Event.DID_STOP.value)
        }
        return true
    }

}
