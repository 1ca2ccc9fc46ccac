/*
 * Play/pause control with its own layout and drawable that stays hidden while the seekbar is
 * dragged. Core scrubbing events toggle isScrubbing, whose setter hides or shows the view. The
 * icon methods set view.isSelected to true for pause and false for play.
 */
package com.selvoro.video.player.plugin.control

import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.PlayButton

open class AndyPlayButton(core: Core): PlayButton(core) {
    override var isScrubbing = false
        // The button is hidden while the user drags the seekbar.
        set(value) {
            field = value
            if (value) hide() else show()
        }

    override fun bindCoreEvents() {
        // The base class's core bindings are kept, and the scrubbing listeners are added to them.
        super.bindCoreEvents()
        listenTo(core, InternalEvent.WILL_BEGIN_SCRUBBING.value) {
            isScrubbing = true
        }
        listenTo(core, InternalEvent.DID_FINISH_SCRUBBING.value) {
            isScrubbing = false
        }
    }

    override val idResourceDrawable: Int
        get() = R.id.play_pause_button

    override val resourceDrawable: Int
        get() = R.drawable.andy_play_button

    override val resourceLayout: Int
        get() = R.layout.button_plugin

    override fun showPauseIcon() {
        // The guard stops a playback change during a drag from undoing the hide, while selection
        // still updates so the right icon shows once scrubbing ends.
        if (!isScrubbing) show()
        view.isSelected = true
    }

    override fun showPlayIcon() {
        if (!isScrubbing) show()
        view.isSelected = false
    }

    companion object {
        val entry = PluginEntry.Core(PlayButton.name) { core -> AndyPlayButton(core) }
    }
}
