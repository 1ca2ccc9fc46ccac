/*
 * Gives core plugins a default UI with no view: show and hide keep the visibility property and the
 * view's visibility in step, with hidden meaning GONE so the view takes no space. Destroy removes
 * the view from its parent before the base teardown.
 */
package io.meltaria.player.plugin.core

import android.view.View
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.UIPlugin

/**
 * A core plugin whose view the core lays over the containers.
 */
abstract class UICorePlugin(core: Core, name: String) : CorePlugin(core, name), UIPlugin {

    override var visibility: UIPlugin.Visibility = UIPlugin.Visibility.HIDDEN

    override val view: View? = null

    override fun render() {}

    override fun show() {
        visibility = UIPlugin.Visibility.VISIBLE
        view?.visibility = View.VISIBLE
    }

    override fun hide() {
        visibility = UIPlugin.Visibility.HIDDEN
        view?.visibility = View.GONE
    }

    override fun destroy() {
        view?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
        super.destroy()
    }
}
