/*
 * A text view on the left of the bottom panel, rewritten on each position update of the active
 * playback. A change of active playback on the core stops the listener on the old playback by its
 * id and binds a new one, so only the current playback writes the text.
 */
package io.meltaria.player.plugin.control

import android.graphics.Color
import android.widget.TextView
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.asTimeInterval
import io.meltaria.player.plugin.PluginEntry

/**
 * Shows "position / duration" of the active playback as its position updates (the "time" of the
 * event, in seconds).
 */
open class TimeIndicatorPlugin(core: Core) : MediaControl.Plugin(core, name) {

    companion object : NamedType {
        override val name = "timeIndicator"

        val entry = PluginEntry.Core(name) { core -> TimeIndicatorPlugin(core) }
    }

    override val panel = Panel.BOTTOM
    override val position = Position.LEFT

    override val view: TextView by lazy { TextView(applicationContext).apply { setTextColor(Color.WHITE) } }

    private val playbackListenerIds = mutableListOf<String>()

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) { bindPlaybackEvents() }
    }

    private fun bindPlaybackEvents() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
        core.activePlayback?.let { playback ->
            playbackListenerIds += listenTo(playback, Event.DID_UPDATE_POSITION.value) {
                // The duration is read from the playback at each update, not cached, so a duration
                // that becomes known later still shows; a missing time prints as 0.
                view.text = "${(it?.getDouble("time") ?: 0.0).asTimeInterval()} / ${playback.duration.asTimeInterval()}"
            }
        }
    }
}
