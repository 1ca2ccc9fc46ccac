package io.meltaria.player.plugin

import android.view.View

/**
 * A plugin with a view: render() builds it, show() and hide() change its visibility.
 */
interface UIPlugin {

    enum class Visibility {
        VISIBLE, HIDDEN
    }

    var visibility: Visibility

    val view: View?

    fun render()

    fun show()

    fun hide()
}
