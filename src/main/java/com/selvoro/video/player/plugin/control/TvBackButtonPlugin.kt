/*
 * Adds a button at the left of the media control's top panel, drawn with the TV image-button
 * layout and the back drawable. Its click only triggers the exit-player request on the core and
 * leaves the closing to whoever listens.
 */
package com.selvoro.video.player.plugin.control

import com.selvoro.video.player.R
import com.selvoro.video.player.base.PlayerEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.ButtonPlugin

/**
 * The media control's back button: a click asks for the player to be closed.
 */
class TvBackButtonPlugin(core: Core) : ButtonPlugin(core, name) {

    companion object : NamedType {
        override val name = "tvBackButtonPlugin"
        /**
         * The registry builds the plugin under this name, passing the core to the constructor
         * reference.
         */
        val entry = PluginEntry.Core(name, ::TvBackButtonPlugin)
    }

    override val panel = Panel.TOP
    override val position = Position.LEFT

    override val resourceLayout: Int
        get() = R.layout.tv_image_button_plugin

    override val idResourceDrawable: Int
        get() = R.id.tv_back_button

    override val resourceDrawable: Int
        get() = R.drawable.tv_back_button

    override fun onClick() {
        core.trigger(PlayerEvent.REQUEST_EXIT_PLAYER.value)
    }
}
