/*
 * Each KeyEvent passed to holdKeyEvent becomes one DID_RECEIVE_INPUT_KEY trigger on the core. Its
 * bundle carries the Key and Action names mapped from the event's code and action, plus a
 * long-press flag; the plugin keeps no state between events.
 */
package io.meltaria.player.plugin.core.externalinput

import android.os.Bundle
import android.view.KeyEvent
import io.meltaria.player.base.Event
import io.meltaria.player.base.NamedType
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.INPUT_ACTION
import io.meltaria.player.extensions.INPUT_KEY
import io.meltaria.player.extensions.INPUT_LONG_PRESS
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin
import io.meltaria.player.utils.withPayload

/**
 * Turns the key events the player holds into DID_RECEIVE_INPUT_KEY on the core; a held key
 * (a repeated press) counts as a long press.
 */
class ExternalInputPlugin(core: Core) : CorePlugin(core, name) {

    companion object : NamedType {
        override val name = "externalInputPlugin"

        val entry = PluginEntry.Core(name, ::ExternalInputPlugin)
    }

    fun holdKeyEvent(event: KeyEvent) {
        // Long press is true when the system flagged the event or it is a repeat; a first key-down
        // with repeatCount 0 and no flag counts as a short press.
        core.trigger(Event.DID_RECEIVE_INPUT_KEY.value, Bundle().withPayload(
            INPUT_KEY to Key.fromKeyCode(event.keyCode).name,
            INPUT_ACTION to Action.fromKeyEventAction(event.action).name,
            INPUT_LONG_PRESS to (event.isLongPress || event.repeatCount > 0)
        ))
    }
}
