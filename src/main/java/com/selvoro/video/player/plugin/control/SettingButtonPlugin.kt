/*
 * A bottom-right button that opens the settings modal, shown only when the active playback is VOD
 * and offers more than one audio or subtitle track. Listeners are rebound whenever the core's
 * active container or playback changes, and their ids are kept in two lists so that the old ones
 * can be stopped first. A playback change hides the button, checks options at once, and then
 * listens for found audio or subtitles and for completion. A source load on the container closes
 * the modal and announces that settings closed.
 */
package com.selvoro.video.player.plugin.control

import com.selvoro.video.player.R

import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.ButtonPlugin

open class SettingButtonPlugin(core: Core): ButtonPlugin(core, SettingButtonPlugin.name) {
    /**
     * These hold the ids returned by listenTo, so that stopListening can remove exactly these
     * subscriptions later.
     */
    private val playbackListenerIds: MutableList<String> = arrayListOf()
    private val containerListenersIds: MutableList<String> = arrayListOf()
    override var panel: Panel = Panel.BOTTOM
    override var position: Position = Position.RIGHT

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) {
            bindContainerEvents()
        }

        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            onPlaybackChange()
        }
    }

    private fun bindContainerEvents() {
        // Old listeners are cleared first so that subscriptions do not pile up across container
        // changes.
        stopContainerListeners()

        core.activeContainer?.let { container ->
            containerListenersIds.add(
                    listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) {
                              core.trigger(InternalEvent.CLOSE_MODAL_PANEL.value)
                              core.trigger(com.selvoro.video.player.base.InternalEvent.DID_CLOSE_SETTINGS.value)
                    })
        }
    }

    private fun bindPlaybackEvents() {
        // The same clearing applies here, so only the current playback's listeners stay bound.
        stopPlaybackListeners()

        core.activePlayback?.let { playback ->
            playbackListenerIds.addAll(
                    listOf(
                            listenTo(playback, InternalEvent.DID_FIND_SUBTITLE.value) {
                                handleMediaOptions()
                            },

                            listenTo(playback, InternalEvent.DID_FIND_AUDIO.value) {
                                handleMediaOptions()
                            },

                            listenTo(playback, Event.DID_COMPLETE.value) {
                                hide()
                            }
                    )
            )
        }
    }

    private fun handleMediaOptions() {
        // This method can only show the button; hiding happens on playback change or completion.
        core.activePlayback?.let { playback ->
            if (hasMoreThanOneMediaOptionAvailable(playback) &&
                    playback.mediaType == Playback.MediaType.VOD) {
                show()
            }
        }
    }

    private fun hasMoreThanOneMediaOptionAvailable(playback: Playback): Boolean {
        // For example, 1 audio and 2 subtitles gives true, while 1 and 1, or 0 and 0, gives false.
        return playback.availableAudios.size > 1 || playback.availableSubtitles.size > 1
    }

    private fun onPlaybackChange() {
        // The order matters: hide what the previous playback left, check options already known on
        // the new playback, then listen for ones found later.
        hide()
        handleMediaOptions()
        bindPlaybackEvents()
    }

    private fun stopContainerListeners() {
        containerListenersIds.forEach {
            stopListening(it)
        }
        containerListenersIds.clear()
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach {
            stopListening(it)
        }
        playbackListenerIds.clear()
    }

    override fun destroy() {
        // Only the playback listener ids are stopped here before the base cleanup runs.
        stopPlaybackListeners()
        super.destroy()
    }

    override val idResourceDrawable: Int
        get() = R.id.setting_button
    override val resourceDrawable: Int
        get() = R.drawable.icon_setting
    override val resourceLayout: Int
        get() = R.layout.bottom_panel_button_plugin

    override fun onClick() {
        // The touch is reported first, then the modal is opened and settings are announced as
        // open.
        core.trigger(InternalEvent.DID_TOUCH_MEDIA_CONTROL.value)
        core.trigger(InternalEvent.OPEN_MODAL_PANEL.value)
        core.trigger(com.selvoro.video.player.base.InternalEvent.DID_OPEN_SETTINGS.value)
    }

    companion object {
        const val name = "settingButton"
        val entry = PluginEntry.Core(name) { SettingButtonPlugin(it) }
    }
}
