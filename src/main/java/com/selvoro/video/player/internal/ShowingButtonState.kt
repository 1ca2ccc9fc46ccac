/*
 * Each callback of this button state returns a new state object, and the button is hidden on entry
 * unless the previous state was showing or pressed.
 */
package com.selvoro.video.player.internal

internal class ShowingButtonState constructor(
    buttonView: ButtonView,
    previousState: BaseButtonView? = null
) : BaseButtonView(buttonView) {
    init {
        if (previousState !is ShowingButtonState &&
            previousState !is PressedButtonState
        ) {
            hide(true)
        }
    }

    /**
     * Passes itself as the predecessor, so the init check sees a showing state and skips hiding.
     */
    override fun configure(): BaseButtonView {
        return ShowingButtonState(buttonView, this)
    }

    override fun layout(): BaseButtonView {
        return ButtonHiddenState(buttonView)
    }

    override fun attachListeners(): BaseButtonView {
        return ButtonPlaybackState(buttonView, this)
    }

    override fun applyStyle(): BaseButtonView {
        return PressedButtonState(buttonView)
    }
}
