package io.meltaria.player.plugin.control

import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry

/**
 * Asks for fullscreen, or to leave it, on a click by triggering DID_ENTER_FULLSCREEN or
 * DID_EXIT_FULLSCREEN on the core, which the player forwards to its listeners; the view is
 * selected while in fullscreen, so a selector as resourceDrawable shows the state.
 */
open class FullscreenButton(core: Core) : ButtonPlugin(core, name) {

    companion object : NamedType {
        override val name = "fullscreenButton"

        val entry = PluginEntry.Core(name) { core -> FullscreenButton(core) }
    }

    override val panel = Panel.BOTTOM
    override val position = Position.RIGHT

    override val resourceDrawable: Int
        get() = android.R.drawable.ic_menu_zoom

    private var isFullscreen = false

    init {
        listenTo(core, InternalEvent.DID_ENTER_FULLSCREEN.value) { updateState(true) }
        listenTo(core, InternalEvent.DID_EXIT_FULLSCREEN.value) { updateState(false) }
    }

    override fun onClick() {
        core.trigger(if (isFullscreen) InternalEvent.DID_EXIT_FULLSCREEN.value else InternalEvent.DID_ENTER_FULLSCREEN.value)
    }

    private fun updateState(fullscreen: Boolean) {
        isFullscreen = fullscreen
        view.isSelected = fullscreen
    }
}
