/*
 * Decides what a Back key release does in the player. Core events set flags for whether the media
 * control is hidden, a modal is open and a drawer is open. Each Back key-up then goes through
 * onKeyInputReceived and handleInputKey to onBackPressed. That method reads the flags and either
 * asks the core to close the modal or asks it to exit the player. The injected clock times how
 * long the control has been hidden.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.time.andySystemClock
import android.os.Bundle
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.time.andySystemClock
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

internal class BackKeyListenerPlugin(
    core: Core,
    private val clock: () -> Long = ::andySystemClock
) : CorePlugin(core, name = PLUGIN_NAME) {

    /**
     * Starts true, so until a show event arrives Back is handled as if the control were hidden.
     */
    private var controlsHidden = true

    private var modalOpen = false

    private var drawerOpen = false

    /**
     * Set only when the media control hides; it starts at 0, so the timeout counts as elapsed
     * before the first hide unless the clock reads below 600.
     */
    private var lastInputTime: Long = 0L

    private val timeoutMillis = 600L

    init {
        listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value) { data -> onKeyInputReceived(data) }
        listenTo(core, InternalEvent.DID_SHOW_MEDIA_CONTROL.value) { onMediaControlShown() }
        listenTo(core, InternalEvent.DID_HIDE_MEDIA_CONTROL.value) { onMediaControlHidden() }
        listenTo(core, InternalEvent.DID_OPEN_MODAL.value) { onModalOpened() }
        listenTo(core, InternalEvent.DID_CLOSE_MODAL.value) { onModalClosed() }
        listenTo(core, com.selvoro.video.player.base.InternalEvent.DID_SHOW_DRAWER.value) { setDrawerShown() }
        listenTo(core, com.selvoro.video.player.base.InternalEvent.DID_HIDE_DRAWER.value) { setDrawerHidden() }
    }

    companion object : NamedType {

        private val PLUGIN_NAME = "backKeyListenerPlugin"

        private val PLUGIN_ENTRY = PluginEntry.Core(PLUGIN_NAME, BackKeyListenerPluginFactory)

        fun pluginEntry() = PLUGIN_ENTRY

        override val name: String
            get() = PLUGIN_NAME
    }

    // Back closes an open modal; otherwise it exits the player when no drawer is open and either
    // the media control has been hidden long enough or the playback is idle.
    private fun onBackPressed() {
        // A modal takes priority: Back closes it even while a drawer is open, and the same press
        // never also exits.
        if (modalOpen) {
            core.trigger(InternalEvent.CLOSE_MODAL.value)
        } else if (
            (controlsHidden && isTimeoutElapsed() && !drawerOpen) ||
            (!controlsHidden && isPlaybackIdle() && !drawerOpen)
        ) {
            // Example: control hidden at t=1000 and Back at 1400 gives 400 < 600, so nothing
            // happens, while Back at 1700 exits; with the control shown, exit instead needs an
            // idle playback.
            core.trigger(PlayerEvent.REQUEST_EXIT_PLAYER.value)
        }
    }

    private fun setDrawerHidden() {
        drawerOpen = false
    }

    private fun setDrawerShown() {
        drawerOpen = true
    }

    private fun onMediaControlHidden() {
        markInputTime()
        controlsHidden = true
    }

    private fun onMediaControlShown() {
        controlsHidden = false
    }

    private fun onModalClosed() {
        modalOpen = false
    }

    private fun onModalOpened() {
        modalOpen = true
    }

    /**
     * False when there is no active playback, so with the control shown and no playback Back does
     * nothing.
     */
    private fun isPlaybackIdle() =
        core.activePlayback?.state == Playback.State.IDLE

    private fun handleInputKey(data: Bundle) {
        val inputKey = data.extractInputKey()
        // Only the release counts, so one press reaches onBackPressed once; other keys and a null
        // input key are ignored.
        if (inputKey?.key == Key.BACK && inputKey.action == Action.UP) {
            onBackPressed()
        }
    }

    private fun markInputTime() {
        lastInputTime = clock()
    }

    private fun isTimeoutElapsed(): Boolean {
        return clock() - lastInputTime >= timeoutMillis
    }

    /**
     * A null bundle is dropped with no effect.
     */
    private fun onKeyInputReceived(data: Bundle?) {
        data?.let {
            handleInputKey(data)
        }
    }
}
