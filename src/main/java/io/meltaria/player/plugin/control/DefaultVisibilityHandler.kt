package io.meltaria.player.plugin.control

import android.view.View
import io.meltaria.player.plugin.UIPlugin

/**
 * Shows and hides a plugin's view; a hidden view takes the given View visibility (GONE or
 * INVISIBLE).
 */
class DefaultVisibilityHandler(private val plugin: UIPlugin, private val visibility: Int = View.GONE) {

    fun show() {
        plugin.visibility = UIPlugin.Visibility.VISIBLE
        plugin.view?.visibility = View.VISIBLE
    }

    fun hide() {
        plugin.visibility = UIPlugin.Visibility.HIDDEN
        plugin.view?.visibility = visibility
    }
}
