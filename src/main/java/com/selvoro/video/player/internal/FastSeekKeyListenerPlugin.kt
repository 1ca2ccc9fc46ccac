/*
 * Core plugin that tracks whether a modal is open from the core's open and close events. When fast
 * forward or rewind is released, or long-pressed while down, it asks the core to close the modal.
 * The flag starts false, so a modal opened before this plugin exists is not seen. Null bundles,
 * bundles without a key and all other keys are ignored.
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

class FastSeekKeyListenerPlugin(core: Core) : CorePlugin(core, name = PLUGIN_NAME) {

  /**
   * Changed only by the two modal events.
   */
  private var modalOpen = false

  init {
    listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value) { onKeyInputReceived(it) }
    listenTo(core, InternalEvent.DID_OPEN_MODAL.value) { setModalFlag() }
    listenTo(core, InternalEvent.DID_CLOSE_MODAL.value) { clearModalFlag() }
  }

  private fun onKeyInputReceived(bundle: Bundle?) {
    bundle?.let { handleInputKey(it) }
  }

  // Closes an open modal when fast forward or rewind is released or long pressed
  private fun handleInputKey(bundle: Bundle) = bundle.extractInputKey()?.let {
    if (it.key != Key.FAST_FORWARD && it.key != Key.REWIND) {
      return@let
    }
    // A short key-down does nothing, so a tap closes the modal on release, not on press.
    if (it.action == Action.UP || (it.action == Action.DOWN && it.isLongPress)) {
      closeModalIfOpen()
    }
  }

  private fun closeModalIfOpen() {
    if (modalOpen) {
      // This only triggers the event; modalOpen stays true until a DID_CLOSE_MODAL event arrives.
      core.trigger(InternalEvent.CLOSE_MODAL.value)
    }
  }

  private fun setModalFlag() {
    modalOpen = true
  }

  private fun clearModalFlag() {
    modalOpen = false
  }

  companion object : NamedType {
    private const val PLUGIN_NAME = "fastSeekKeyListenerPlugin"
    /**
     * Registration entry that builds one plugin per core.
     */
    val Entry = PluginEntry.Core(PLUGIN_NAME) { core -> FastSeekKeyListenerPlugin(core) }

    override val name = PLUGIN_NAME
  }

}
