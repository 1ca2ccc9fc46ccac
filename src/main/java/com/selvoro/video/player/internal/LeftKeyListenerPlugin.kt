/*
 * Tracks whether a modal is open from the core's open and close modal events. On each input key
 * event it asks the core to close the modal when that modal is open and the key is a left-key
 * release. The three listeners are registered at construction, so modalOpen reflects only modal
 * events seen after the plugin was created.
 */
package com.selvoro.video.player.internal

import android.os.Bundle
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

/**
 * Plugin responsible for handling left key pressing.
 *
 * Closes the open modal whenever the user releases the left key.
 */
internal class LeftKeyListenerPlugin(core: Core) : CorePlugin(core, name = name) {
    private var modalOpen = false

    init {
        listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value) { onKeyInputReceived(it) }
        listenTo(core, InternalEvent.DID_OPEN_MODAL.value) { onModalOpened() }
        listenTo(core, InternalEvent.DID_CLOSE_MODAL.value) { onModalClosed() }
    }

    private fun onModalClosed() {
        modalOpen = false
    }

    private fun onModalOpened() {
        modalOpen = true
    }

    private fun handleInputKey(bundle: Bundle) {
        val inputKey = bundle.extractInputKey()
        // Both key and action must match, so a missing input key or a left-key press (not a
        // release) leaves this false.
        val isLeftKey = inputKey?.key == Key.LEFT && inputKey.action == Action.UP

        if (modalOpen && isLeftKey) {
            core.trigger(InternalEvent.CLOSE_MODAL.value)
        }
    }

    private fun onKeyInputReceived(bundle: Bundle?) {
        // Key events that carry no bundle are ignored.
        if (bundle != null) handleInputKey(bundle)
    }

    companion object : NamedType {
        override val name = "leftKeyListenerPlugin"

        /**
         * Registers the plugin with the core under its name, building one instance from the given
         * core.
         */
        val pluginEntry = PluginEntry.Core(
            name = name,
            factory = { core -> LeftKeyListenerPlugin(core) }
        )
    }
}
