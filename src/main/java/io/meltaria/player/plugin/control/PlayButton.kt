/*
 * A media-control element that pauses or plays the core's active playback and swaps its icon from
 * playback events. On each active-playback change on the core, the listeners on the previous
 * playback are stopped by their ids before new ones are bound to the current playback, so only one
 * playback drives the icon. A click reads the playback's state at that moment, not the icon shown.
 */
package io.meltaria.player.plugin.control

import android.view.View
import android.widget.ImageView
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry

/**
 * Plays or pauses the active playback on a click, and shows the pause icon while it plays and the
 * play icon once it pauses, stops or completes.
 */
open class PlayButton(core: Core) : MediaControl.Element(core, name) {

    companion object : NamedType {
        override val name = "playButton"

        val entry = PluginEntry.Core(name) { core -> PlayButton(core) }
    }

    override val panel: Panel = Panel.BOTTOM_LEFT

    open val resourceLayout: Int = 0

    open val idResourceDrawable: Int = android.R.id.icon

    open val resourceDrawable: Int = android.R.drawable.ic_media_play

    open var isScrubbing: Boolean = false

    /**
     * Created on first use from the three resource values; a click on it runs onClick.
     */
    override val view: View by lazy { buttonView(resourceLayout, idResourceDrawable, resourceDrawable) { onClick() } }

    /**
     * Ids that listenTo returned for the current playback's listeners, kept so the next rebind can
     * stop exactly those.
     */
    private val playbackListenerIds = mutableListOf<String>()

    init {
        bindCoreEvents()
    }

    open fun bindCoreEvents() {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) { bindPlaybackEvents() }
    }

    open fun onClick() {
        // With no active playback a click does nothing. A PLAYING playback is paused only if it
        // can pause; any other state, IDLE and paused alike, plays only if canPlay allows it.
        val playback = core.activePlayback ?: return
        if (playback.state == Playback.State.PLAYING) {
            if (playback.canPause) playback.pause()
        } else if (playback.canPlay) {
            playback.play()
        }
    }

    open fun showPlayIcon() {
        show()
        view.findViewById<ImageView>(idResourceDrawable)?.setImageResource(android.R.drawable.ic_media_play)
    }

    open fun showPauseIcon() {
        show()
        view.findViewById<ImageView>(idResourceDrawable)?.setImageResource(android.R.drawable.ic_media_pause)
    }

    fun isPlaybackIdle(): Boolean = core.activePlayback?.state == Playback.State.IDLE

    private fun bindPlaybackEvents() {
        stopPlaybackListeners()
        core.activePlayback?.let { playback ->
            playbackListenerIds += listenTo(playback, Event.PLAYING.value) { showPauseIcon() }
            listOf(Event.DID_PAUSE, Event.DID_STOP, Event.DID_COMPLETE).forEach {
                playbackListenerIds += listenTo(playback, it.value) { showPlayIcon() }
            }
        }
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }
}
