/*
 * Core plugin that stops the active playback when the core announces a stop command. Scrubbing is
 * tracked from WILL_BEGIN_SCRUBBING until DID_FINISH_SCRUBBING, and a stop arriving in between is
 * dropped rather than queued.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

internal class StopKeyListenerPlugin(core: Core) : CorePlugin(core, name = Kind.name) {

    /**
     * Starts false. If a finish event never arrives, it stays true and blocks every later stop.
     */
    private var scrubbing = false

    init {
        listenTo(core, InternalEvent.DID_RECEIVE_STOP_COMMAND.value) { stopPlayback() }
        listenTo(core, InternalEvent.WILL_BEGIN_SCRUBBING.value) { scrubbing = true }
        listenTo(core, InternalEvent.DID_FINISH_SCRUBBING.value) { scrubbing = false }
    }

    // Stop commands are ignored while the user is scrubbing.
    private fun stopPlayback() {
        if (scrubbing) return
        // When there is no active playback, nothing happens.
        core.activePlayback?.stop()
    }

    /**
     * Kind.name serves as both the plugin name and the entry name, keeping the two in step.
     */
    companion object Kind : NamedType {
        override val name = "stopKeyListenerPlugin"

        val entry = PluginEntry.Core(name, { core -> StopKeyListenerPlugin(core) })
    }

}
