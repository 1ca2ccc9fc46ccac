/*
 * Adapts Meltaria's MediaControl for TV. It hides itself when BACK is released, leaves pause
 * handling empty and draws a TV background after the parent renders. Each time it is shown, it
 * triggers REQUEST_FOCUS on the core with the play button plugin's name. Input reaches it through
 * the core's DID_RECEIVE_INPUT_KEY event.
 */
package com.selvoro.video.player.plugin

import android.os.Bundle
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.plugin.control.TvPlayButtonPlugin
import io.meltaria.player.base.Event
import io.meltaria.player.base.NamedType
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.MediaControl

internal class TvMediaControl(core: Core, pluginName: String = name) : MediaControl(core, pluginName) {

    companion object : NamedType {
        override val name = "tvMediaControl"
        val entry = PluginEntry.Core(name, TvMediaControlFactory)
    }

    private var entryName = TvPlayButtonPlugin.name
    override val invalidActivationKeys = listOf(Key.PLAY_PAUSE, Key.PLAY, Key.PAUSE, Key.UNDEFINED, Key.BACK, Key.RIGHT, Key.LEFT)

    init {
        listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value) { onInputKey(it) }
    }

    private fun onInputKey(bundle: Bundle?) {
        bundle?.run {
            handleBackKey(this)
        }
    }

    private fun handleBackKey(bundle: Bundle) {
        bundle.extractInputKey()?.let {
            // Acting only on the UP action means one BACK press hides the control once, not on
            // both press and release.
            if (it.key == Key.BACK && it.action == Action.UP) {
                hideIfVisible()
            }
        }
    }

    private fun hideIfVisible() {
        if (isVisible && hideAnimationEnded) {
            hide()
        }
    }

    /**
     * Left empty, which replaces MediaControl's pause handling with nothing.
     */
    override fun handleDidPauseEvent() {}

    override fun render() {
        super.render()

        // Set after super.render so that this drawable replaces any background the parent applied.
        setBackground(applicationContext, R.drawable.tv_media_control_background)
    }

    override fun show(duration: Long) {
        super.show(duration)

        // Ask for focus to move to the play button plugin
        core.trigger(InternalEvent.REQUEST_FOCUS.value, Bundle().apply {
            // entryName is never reassigned in this class, so focus always goes to
            // TvPlayButtonPlugin.
            putString(InternalEventData.PLUGIN_NAME.value, entryName)
        })
    }
}
