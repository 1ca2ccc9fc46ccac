/*
 * Replaces the stock fullscreen control's drawable with an app-specific one, and registers this
 * subclass through a plugin entry under FullscreenButton's name.
 */
package com.selvoro.video.player.plugin.control

import com.selvoro.video.player.R
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.FullscreenButton

class AndyFullscreenButton(core: Core): FullscreenButton(core) {
    companion object {
        val entry = PluginEntry.Core(FullscreenButton.name) { core -> AndyFullscreenButton(core) }
    }

    override val resourceDrawable: Int
        get() = R.drawable.andy_fullscreen_button
}
