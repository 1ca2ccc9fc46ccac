package com.selvoro.video.player.internal

/**
 * A view that shows and hides, with an animation or at once.
 */
interface ShowHideable {
    fun show(animated: Boolean)
    fun hide(animated: Boolean)
}
