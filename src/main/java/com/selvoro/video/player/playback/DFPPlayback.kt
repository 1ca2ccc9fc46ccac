/*
 * Models a playback that plays no media of its own. It accepts any source and keeps only a
 * PLAYING, PAUSED or STALLING state, reporting each change with paired will/did events. The
 * companion's entry ties the name and the source check to a factory, so the playback can be built
 * on demand. An ad-content-removal event sends it back to STALLING.
 */
package com.selvoro.video.player.playback

import com.selvoro.video.player.base.PlayerEvent
import io.meltaria.player.base.Event
import io.meltaria.player.base.Options
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry

class DFPPlayback(source: String, mimeType: String? = null, options: Options = Options())
    : Playback(source, mimeType, options, name, supportsSource) {

    companion object {
        @JvmField
        val name = "dfpplayback"
        /**
         * Returns true for every source and mime type, so this playback never declines a source.
         */
        val supportsSource: (String, String?) -> Boolean = { _, _ -> true }
        val entry = PlaybackEntry(name, supportsSource,
                { source, mimeType, options -> DFPPlayback(source, mimeType, options) })
    }

    /**
     * Builds an instance with an empty source and no mime type.
     */
    constructor() : this("", null)

    private var internalState: State

    init {
        // On each ad-removal event the state drops to STALLING and STALLING is triggered, even
        // when it is already stalling.
        on(PlayerEvent.DFP_WILL_REMOVE_AD_CONTENT.value, {
            this@DFPPlayback.internalState = State.STALLING
            trigger(Event.STALLING.value)
        })
        internalState = State.STALLING
    }

    override val canPlay: Boolean
        get() = true

    override val state: Playback.State
        get() = internalState

    override fun pause(): Boolean {
        // A repeated pause emits no events, and the result is always true.
        if (internalState != State.PAUSED) {
            trigger(Event.WILL_PAUSE.value)
            internalState = State.PAUSED
            trigger(Event.DID_PAUSE.value)
        }
        return true
    }

    override fun play(): Boolean {
        if (internalState != State.PLAYING) {
            trigger(Event.WILL_PLAY.value)
            internalState = State.PLAYING
            trigger(Event.PLAYING.value)
        }
        return true
    }

    override fun stop(): Boolean {
        // Unlike play and pause, stop emits both events on every call.
        trigger(Event.WILL_STOP.value)
        internalState = Playback.State.STALLING
        trigger(Event.DID_STOP.value)
        return true
    }

}
